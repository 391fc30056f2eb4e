package com.dravitor.android.broadcasts.models;

/**
 * The "other" extra of a push: what happened and the ids it concerns.
 */
public class PushInfo {

    /**
     * The push's type, e.g. "refill.requested"; it arrives as the action param.
     */
    private String action;
    private Integer patientId;
    private Integer doctorId;
    private String recipientType;
    private Integer prescriptionId;
    private Integer badgeCount;

    public PushInfo() {
    }

    public String getType() {
        return action;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    /**
     * "prescriber" for a prescriber's push.
     */
    public String getRecipientType() {
        return recipientType;
    }

    public Integer getPrescriptionId() {
        return prescriptionId;
    }

    public Integer getBadgeCount() {
        return badgeCount;
    }
}
