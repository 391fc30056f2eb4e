/*
 * Clinic model that keeps its address in two fields, address and addressAttributes. Both
 * constructors and setAddress assign the same reference to each, and subscription is optional.
 */
package com.dravitor.android.network.models;

public class Clinic {
    private String name;
    private Address addressAttributes;
    private Address address;
    private Subscription subscription;

    public Clinic(String name, Address address) {
        this.name = name;
        this.address = address;
        this.addressAttributes = address;
    }

    public Clinic(String name, Address address, Subscription subscription) {
        this.name = name;
        this.address = address;
        this.addressAttributes = address;
        this.subscription = subscription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns address when it is non-null, otherwise addressAttributes, so an address set in
     * either field is found; returns null only when both are null.
     */
    public Address getAddress() {
        return address!=null?address:addressAttributes;
    }

    public void setAddress(Address address) {
        this.address = address;
        this.addressAttributes = address;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
