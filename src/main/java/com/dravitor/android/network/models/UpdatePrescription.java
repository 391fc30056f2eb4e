package com.dravitor.android.network.models;

public class UpdatePrescription {

    /**
     * The field shares its name with its type, so inside this class Prescription means the field.
     */
    private Prescription Prescription;
    private String id;

    public UpdatePrescription(Prescription prescription, String id) {
        this.Prescription = prescription;
        this.id = id;
    }

    public void setPrescription(Prescription prescription) {
        this.Prescription = prescription;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Prescription getPrescription() {
        return Prescription;
    }

    public String getId() {
        return id;
    }
}
