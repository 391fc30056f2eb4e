/*
 * Wraps an EmailHolder in one of two slots, one for a prescriber and one for a patient.
 */
package com.dravitor.android.network.models;

public class ResendConfirmationEmailParams {

    private EmailHolder apiPrescriber;
    private EmailHolder apiPatient;

    /**
     * The flag chooses the slot; the other slot stays null unless its setter is called.
     */
    public ResendConfirmationEmailParams(EmailHolder emailHolder, boolean isPrescriber) {
        if (isPrescriber) {
            this.apiPrescriber = emailHolder;
        } else {
            this.apiPatient = emailHolder;
        }
    }

    public EmailHolder getApiPrescriber() {
        return apiPrescriber;
    }

    public void setApiPrescriber(EmailHolder apiPrescriber) {
        this.apiPrescriber = apiPrescriber;
    }

    public EmailHolder getApiPatient() {
        return apiPatient;
    }

    public void setApiPatient(EmailHolder apiPatient) {
        this.apiPatient = apiPatient;
    }
}
