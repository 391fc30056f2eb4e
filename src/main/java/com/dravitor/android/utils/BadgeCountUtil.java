/*
 * Looks up the activity that launches this app and broadcasts a count for it; clearBadge sends a
 * count of 0 through the same path instead of a separate action.
 */
package com.dravitor.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the launcher icon through the badge broadcast that launchers with badges
 * listen to; other launchers ignore it.
 */
public class BadgeCountUtil {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    public static final String EXTRA_CLASS_NAME = "badge_count_class_name";

    public void setBadge(Context context, int count) {
        // No broadcast is sent when the package has no launch intent or that intent names no
        // component, because the extras need that activity's package and class names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, count);
        intent.putExtra(EXTRA_PACKAGE_NAME, launcher.getPackageName());
        intent.putExtra(EXTRA_CLASS_NAME, launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
