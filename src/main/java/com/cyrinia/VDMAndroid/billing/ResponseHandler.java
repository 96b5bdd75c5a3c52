/*
 * Holds one static purchase observer and forwards each purchase answer to it. All three methods
 * lock the class, and an answer that arrives while no observer is registered is dropped.
 */
package com.cyrinia.VDMAndroid.billing;

/**
 * Hands the store's answers to the registered purchase observer.
 */
public class ResponseHandler {

    private static VDMAndroidPurchaseObserver sPurchaseObserver;

    public static synchronized void register(VDMAndroidPurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(VDMAndroidPurchaseObserver observer) {
        // Comparing by identity lets an older observer's unregister leave a newer registration in
        // place.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    /**
     * The store's answer to a purchase request: paid or not.
     */
    public static synchronized void purchaseResponse(String productId, boolean paid) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseResponse(productId, paid);
        }
    }
}
