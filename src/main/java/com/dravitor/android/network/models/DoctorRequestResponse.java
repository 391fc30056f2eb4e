/*
 * Wraps the doctorRequests list read by getDoctorsPending; each entry is an UpdateDoctor, and the
 * list is null until set.
 */
package com.dravitor.android.network.models;

import java.util.List;

public class DoctorRequestResponse {
    private List<UpdateDoctor> doctorRequests;

    public List<UpdateDoctor> getDoctorRequests() {
        return doctorRequests;
    }

    public void setDoctorRequests(List<UpdateDoctor> doctorRequests) {
        this.doctorRequests = doctorRequests;
    }
}
