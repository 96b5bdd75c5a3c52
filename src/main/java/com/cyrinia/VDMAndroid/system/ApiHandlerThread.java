/*
 * Background HandlerThread named ApiThread, created with thread priority value 1.
 */
package com.cyrinia.VDMAndroid.system;

import android.os.HandlerThread;

/**
 * Thread used to call the API.
 */
public class ApiHandlerThread extends HandlerThread {

    private static final String NAME = "ApiThread";

    public ApiHandlerThread() {
        super(NAME, 1);
    }

}
