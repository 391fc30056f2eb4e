package com.dravitor.android.network.models.login;

/**
 * Base of the login and sign-up bodies: the token sent beside the account's credentials.
 */
public class Login {

    protected String authenticationToken;

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
}
