/*
 * Reads a vote reply, decoding the code element's text and storing it as an int in code.
 */
package com.cyrinia.VDMAndroid.handler;

import android.text.Html;

/**
 * Handler pour vde/voter un vdm (ou un commentaire?).
 */
public class VoteHandler extends Handler {

	public int code;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		// parseInt throws NumberFormatException on empty or non-numeric text. This int field hides
		// the base one, which the base fills separately inside root.
		if (name.equals("code"))
			code = Integer.parseInt(str);
		super.endElement(uri, name, qName);
	}

}
