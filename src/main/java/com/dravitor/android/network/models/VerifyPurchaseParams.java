package com.dravitor.android.network.models;

/**
 * A Google Play purchase for the server to check: the purchase data as the store signed it and
 * that signature.
 */
public class VerifyPurchaseParams {

    private String purchaseData;
    private String signature;

    public VerifyPurchaseParams(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }
}
