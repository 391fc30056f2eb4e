// Stand-in for com.amazon.device.messaging.ADM (Amazon Device Messaging): not served by Maven Central.
// startRegister() makes up a registration id on this device (no server is contacted) and delivers it
// as ADM does: a REGISTRATION broadcast to this app, which its ADMMessageReceiver hands to its
// ADMMessageHandlerBase service (onRegistered). The manifest's receiver must filter the actions
// REGISTRATION_ACTION and MESSAGE_ACTION below.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    static final String REGISTRATION_ACTION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String MESSAGE_ACTION = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS_NAME = "adm_registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The id of the last completed registration, or null while this app is not registered.
     */
    public String getRegistrationId() {
        return getPreferences().getString(KEY_REGISTRATION_ID, null);
    }

    /**
     * Registers asynchronously; the id reaches the app's handler through onRegistered.
     */
    public void startRegister() {
        String registrationId = getRegistrationId();
        if (registrationId == null) {
            registrationId = "adm-" + UUID.randomUUID().toString();
            getPreferences().edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        Intent intent = new Intent(REGISTRATION_ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        mContext.sendBroadcast(intent);
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
