package com.dravitor.android.network.models;

import java.util.List;

/**
 * Error body with a list of messages.
 */
public class Errors {

    private List<String> errors;

    public Errors() {
    }

    public List<String> getErrors() {
        return errors;
    }
}
