/*
 * Handler base with an enable flag, false until enable(true); subclasses read mHandleMessage.
 */
package com.cyrinia.VDMAndroid.system;

import android.os.Handler;

/**
 * Handler whose message handling can be switched on and off.
 */
public class DeactivatableHandler extends Handler {

    protected boolean mHandleMessage;

    public void enable(final boolean enable) {
        mHandleMessage = enable;
    }

}
