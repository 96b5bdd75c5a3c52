package com.cyrinia.VDMAndroid.billing;

import android.content.Context;

/**
 * Stand-in for the store's in-app billing service, which can't be had here: it answers every
 * purchase request as not paid.
 */
public class BillingService {

    public void setContext(Context context) {
    }

    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        ResponseHandler.purchaseResponse(productId, false);
        return true;
    }

    public void unbind() {
    }
}
