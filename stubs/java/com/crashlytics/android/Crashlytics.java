// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics): not served by Maven Central.
// It reports nothing to any server; logged exceptions go to the Android log only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
