/*
 * Request body for updateBadeCountForPatient and updateBadgeCountForPrescriber. Patient and doctor
 * each wrap a BadgeCountHolder, and they stay null unless set, as does id.
 */
package com.dravitor.android.network.models;

public class BadgeCountParams {
    private Integer id;
    private BadgeCountHolder patient;
    private BadgeCountHolder doctor;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BadgeCountHolder getPatient() {
        return patient;
    }

    public void setPatient(BadgeCountHolder patient) {
        this.patient = patient;
    }

    public BadgeCountHolder getDoctor() {
        return doctor;
    }

    public void setDoctor(BadgeCountHolder doctor) {
        this.doctor = doctor;
    }
}
