package com.dravitor.android.network.models;

import java.util.Date;

/**
 * One step of a refill timeline: what happened, when, and the route of the fax sent for it.
 */
public class HistoryItem {

    private String action;
    private Date time;
    private String fax;

    public HistoryItem() {
    }

    public String getAction() {
        return action;
    }

    public Date getTime() {
        return time;
    }

    public String getFax() {
        return fax;
    }
}
