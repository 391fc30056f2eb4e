/*
 * Patient counterpart of DoctorLogin: carries either a Patient in apiPatient or an inherited
 * authentication token, and getApiUser returns the Patient, null when built from a token.
 */
package com.dravitor.android.network.models.login;

import com.dravitor.android.network.models.Patient;

public class PatientLogin extends Login {

    private Patient apiPatient;

    public PatientLogin(Patient apiPatient) {
        this.apiPatient = apiPatient;
    }

    public PatientLogin(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public Patient getApiUser() {
        return apiPatient;
    }
}
