/*
 * Login request for a prescriber, built either from an ApiUser held in apiPrescriber or from a
 * token stored in the authenticationToken field inherited from Login; the token constructor leaves
 * that user null.
 */
package com.dravitor.android.network.models.login;

import com.dravitor.android.network.models.ApiUser;

public class DoctorLogin extends Login {

    private ApiUser apiPrescriber;

    public DoctorLogin(ApiUser apiUser) {
        this.apiPrescriber = apiUser;
    }

    public DoctorLogin(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public ApiUser getApiUser() {
        return apiPrescriber;
    }

    public void setApiUser(ApiUser apiUser) {
        this.apiPrescriber = apiUser;
    }
}
