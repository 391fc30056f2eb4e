/*
 * Request body holding one email address; LoginActivity wraps it for confirmation resends.
 */
package com.dravitor.android.network.models;

public class EmailHolder {

    private String email;

    public EmailHolder(String email) {
        this.email = email;
    }
}
