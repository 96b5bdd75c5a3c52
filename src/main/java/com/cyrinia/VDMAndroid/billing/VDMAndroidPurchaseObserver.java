/*
 * Turns a purchase answer into a long toast. postPurchaseResponse is reached from
 * ResponseHandler's locked call and posts the work to the given Handler, so the toast is built on
 * that handler's thread. The toast shows the thanks text when paid is true and the not-paid text
 * otherwise.
 */
package com.cyrinia.VDMAndroid.billing;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.cyrinia.VDMAndroid.R;

/**
 * Tells the user, on the handler's thread, whether the donation went through.
 */
public class VDMAndroidPurchaseObserver {

    private final Activity mActivity;
    private final Handler mHandler;

    public VDMAndroidPurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    void postPurchaseResponse(String productId, final boolean paid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, paid ? R.string.donation_thanks : R.string.donation_not_paid,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
