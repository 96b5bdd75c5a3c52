package com.cyrinia.VDMAndroid.system;

/**
 * A message handler that handles vote messages.
 */
public class VoteableHandler extends DeactivatableHandler
{
	/**
	 * Keep these codes distinct from every other message code this handler receives.
	 */
	public static final int MESSAGE_VOTE = 3;
	public static final int MESSAGE_ERROR_VOTE = 4;
}
