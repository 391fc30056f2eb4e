/*
 * Pairs a Prescription with an id string, both given to the constructor and replaceable through
 * setters.
 */
package com.dravitor.android.network.models;

public class UpdatePrescription {

    private Prescription prescription;
    private String id;

    /**
     * Nothing checks either argument, so both may be null.
     */
    public UpdatePrescription(Prescription prescription, String id) {
        this.prescription = prescription;
        this.id = id;
    }

    public void setPrescription(Prescription prescription) {
        this.prescription = prescription;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Prescription getPrescription() {
        return prescription;
    }

    public String getId() {
        return id;
    }
}
