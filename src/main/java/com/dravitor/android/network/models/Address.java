/*
 * Holds a postal address as five text fields. The no-argument constructor serves deserialization
 * and the five-argument constructor builds one for a request. No setter checks its input, so any
 * field may be null. Patient.getFullAddress reads street, city, state and zip, but not street2.
 */
package com.dravitor.android.network.models;

/**
 * Postal address. The field names are single words, so they read the same with or without a
 * naming policy.
 */
public class Address {

    private String street;
    /**
     * Second address line. Patient.getFullAddress leaves it out, so it appears only where a screen
     * reads it directly.
     */
    private String street2;
    private String city;
    private String state;
    private String zip;

    public Address() {
    }

    public Address(String street, String street2, String city, String state, String zip) {
        this.street = street;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
