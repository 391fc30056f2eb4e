package com.dravitor.android.network.models;

/**
 * Request body that wraps a new pharmacy under the pharmacy key.
 */
public class AddPharmacyParams {

    private Pharmacy pharmacy;

    public AddPharmacyParams(Pharmacy pharmacy) {
        this.pharmacy = pharmacy;
    }
}
