/*
 * Pairs a plan name with a remaining prescription count and maps the stored plan text onto the
 * SubscriptionPlan constants.
 */
package com.dravitor.android.network.models;

import java.util.Locale;

public class Subscription {

    public enum SubscriptionPlan {
        LEVEL1("level1"),
        LEVEL2("level2"),
        LEVEL3("level3"),
        CANCELED("canceled"),
        FREE("free"),
        LITE("lite");

        private String stringValue;

        SubscriptionPlan(String toString) {
            stringValue = toString;
        }

        /**
         * Gives the lowercase text form, e.g. LEVEL2 yields "level2", rather than the constant
         * name.
         */
        @Override
        public String toString() {
            return stringValue;
        }
    }

    private Integer id;
    private Integer prescriptionsRemaining;
    private String plan;

    public Subscription(Integer prescriptionsRemaining, String plan) {
        this.prescriptionsRemaining = prescriptionsRemaining;
        this.plan = plan;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPrescriptionsRemaining() {
        return prescriptionsRemaining;
    }

    public void setPrescriptionsRemaining(Integer prescriptionsRemaining) {
        this.prescriptionsRemaining = prescriptionsRemaining;
    }

    public SubscriptionPlan getPlan() {
        // Upper-cases with Locale.US so the text matches the constant names on any device locale,
        // then looks it up: "lite" gives LITE, an unmatched name makes valueOf throw
        // IllegalArgumentException, and null gives null.
        return (plan != null) ? SubscriptionPlan.valueOf(plan.toUpperCase(Locale.US)) : null;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }
}
