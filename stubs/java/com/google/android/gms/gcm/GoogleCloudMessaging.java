// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging): Maven Central
// does not serve play-services-gcm. register() answers with a registration id made up on this
// device and kept for later calls; no server is contacted and no push message is ever faked.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFS_NAME = "gcm_registration";
    private static final String KEY_PREFIX = "registration_id:";

    private final SharedPreferences mPreferences;

    private GoogleCloudMessaging(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call gives a new handle on the same stored ids, so no Context outlives its application.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns the registration id of this app for the given senders, making one up on the first
     * call. The same senders get the same id again.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        String key = KEY_PREFIX + TextUtils.join(",", senderIds);
        String registrationId = mPreferences.getString(key, null);
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID().toString();
            mPreferences.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }
}
