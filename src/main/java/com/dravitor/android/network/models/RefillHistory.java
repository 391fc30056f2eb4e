/*
 * Groups one refill's id and medication name with its timeline of HistoryItem entries, all set
 * together through the constructor and changeable later through setters.
 */
package com.dravitor.android.network.models;

import java.util.List;

public class RefillHistory {

    private Integer refillId;
    private String medication;
    private List<HistoryItem> timeline;

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getTimeline.
     */
    public RefillHistory(Integer refillId, String medication, List<HistoryItem> timeline) {
        this.refillId = refillId;
        this.medication = medication;
        this.timeline = timeline;
    }

    public Integer getRefillId() {
        return refillId;
    }

    public void setRefillId(Integer refillId) {
        this.refillId = refillId;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public List<HistoryItem> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<HistoryItem> timeline) {
        this.timeline = timeline;
    }
}
