package com.dravitor.android.network.models;

/**
 * Body of an approve or reject call; its id is also the prescription id in the path.
 */
public class Approve {

    private String id;

    public Approve(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
