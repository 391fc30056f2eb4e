package com.dravitor.android.network.models;

/**
 * Prescriber credentials, sent under api_prescriber by DoctorLogin.
 */
public class ApiUser {

    private String email;
    private String password;

    public ApiUser(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
