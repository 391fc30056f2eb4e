/*
 * Holds one nullable badge count, nested as patient or doctor inside BadgeCountParams.
 */
package com.dravitor.android.network.models;

public class BadgeCountHolder {
    private Integer badgeCount;

    public BadgeCountHolder(Integer badgeCount) {
        this.badgeCount = badgeCount;
    }

    public Integer getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(Integer badgeCount) {
        this.badgeCount = badgeCount;
    }
}
