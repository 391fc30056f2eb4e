package com.dravitor.android.network.models;

/**
 * Request body that wraps the patient fields to change under the patient key.
 */
public class UpdatePatient {

    private Patient patient;

    public UpdatePatient(Patient patient) {
        this.patient = patient;
    }

    public Patient getPatient() {
        return patient;
    }
}
