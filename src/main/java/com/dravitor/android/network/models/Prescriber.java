package com.dravitor.android.network.models;

/**
 * The prescriber a drug came from, as the drug carries it.
 */
public class Prescriber {

    private String firstName;
    private String lastName;

    public Prescriber() {
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }
}
