package com.dravitor.android.network.models;

import retrofit.mime.TypedFile;

/**
 * A prescription ready to send: the script, the signature file and the patient id of the path.
 * It travels between screens as GsonUtil JSON, signature included.
 */
public class SendPrescription {

    private Prescription prescription;
    private TypedFile signature;
    private String patientId;

    public SendPrescription() {
    }

    public SendPrescription(Prescription prescription, String patientId) {
        this.prescription = prescription;
        this.patientId = patientId;
    }

    public Prescription getPrescription() {
        return prescription;
    }

    public TypedFile getSignature() {
        return signature;
    }

    public void setSignature(TypedFile signature) {
        this.signature = signature;
    }

    public String getPatientId() {
        return patientId;
    }
}
