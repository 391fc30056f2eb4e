package com.dravitor.android.network.models;

/**
 * Error body with a single message. Inside this package the name hides java.lang.Error.
 */
public class Error {

    private String error;

    public Error() {
    }

    public String getError() {
        return error;
    }
}
