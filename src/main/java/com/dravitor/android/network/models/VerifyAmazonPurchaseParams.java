package com.dravitor.android.network.models;

/**
 * An Amazon purchase for the server to check with Amazon: the receipt, its user and the sku.
 */
public class VerifyAmazonPurchaseParams {

    private String receiptId;
    private String userId;
    private String sku;

    public VerifyAmazonPurchaseParams(String receiptId, String userId, String sku) {
        this.receiptId = receiptId;
        this.userId = userId;
        this.sku = sku;
    }
}
