/*
 * Lazily creates and caches one analytics tracker, which callers share through this singleton.
 */
package com.dravitor.android.utils;

import android.content.Context;

import com.dravitor.android.network.EnvironmentConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import javax.inject.Singleton;

@Singleton
public class GoogleAnalyticsUtil {

    private static final String PATIENT_TRACKING_ID = "UA-00000000-3";
    private static final String PRESCRIBER_TRACKING_ID = "UA-00000000-1";
    private static final String PRESCRIBER_KEY = "prescriber";
    private static final String PRODUCTION = "production";

    private Tracker mTracker;
    private GoogleAnalytics mGoogleAnalytics;

    /**
     * Returns null outside production, because a tracker is created only when
     * EnvironmentConfig.ENV equals production, ignoring case. The tracker ID depends on whether
     * the package name contains prescriber. Once created, the cached tracker is returned whatever
     * context is passed later.
     */
    public Tracker getTracker(Context context) {
        if (mGoogleAnalytics == null) {
            mGoogleAnalytics = GoogleAnalytics.getInstance(context);
        }

        if (mTracker == null && PRODUCTION.equalsIgnoreCase(EnvironmentConfig.ENV)) {
            if (context.getPackageName().contains(PRESCRIBER_KEY)) {
                mTracker = mGoogleAnalytics.newTracker(PRESCRIBER_TRACKING_ID);
            } else {
                mTracker = mGoogleAnalytics.newTracker(PATIENT_TRACKING_ID);
            }
        }
        return mTracker;
    }
}
