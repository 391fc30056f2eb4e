/*
 * Holds a pharmacy, either as the server sends it or as built from the five-argument constructor
 * for a new one. Apart from the error flag, no field can change after construction.
 */
package com.dravitor.android.network.models;

/**
 * A pharmacy. error marks a stand-in built when the pharmacy could not be loaded.
 */
public class Pharmacy {

    private Integer id;
    private String name;
    private String phone;
    private String fax;
    private Address address;
    /**
     * False unless setError marks this object.
     */
    private boolean error;

    public Pharmacy() {
    }

    public Pharmacy(Integer id, String name, String phone, String fax, Address address) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.fax = fax;
        this.address = address;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public Address getAddress() {
        return address;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
