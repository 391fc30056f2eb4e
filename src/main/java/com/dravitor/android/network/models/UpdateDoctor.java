/*
 * Bundles a Doctor with an optional id and state string; the one-argument constructor leaves id
 * and state null, and state can only be set through the three-argument constructor.
 */
package com.dravitor.android.network.models;

public class UpdateDoctor {

    private Doctor doctor;
    private String id;
    private String state;

    public UpdateDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public UpdateDoctor(String id, String state, Doctor doctor) {
        this.id = id;
        this.state = state;
        this.doctor = doctor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}
