package com.dravitor.android.network.models;

import java.util.List;

/**
 * The prescriber's doctors, with the ids of those who directly supervise the prescriber.
 */
public class DoctorResponse {

    private List<Doctor> doctors;
    private List<Integer> directSupervisorIds;

    public DoctorResponse() {
    }

    public List<Doctor> getDoctors() {
        return doctors;
    }

    public List<Integer> getDirectSupervisorIds() {
        return directSupervisorIds;
    }
}
