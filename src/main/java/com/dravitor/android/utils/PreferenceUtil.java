/*
 * Stores session and device values in an injected SharedPreferences under one key each, and keeps
 * a bitmap in memory only. Every setter opens its own editor and commits synchronously, so the
 * value is on disk when the call returns. Getters return fixed defaults for keys that were never
 * set: null for the tokens, -1 for the badge count, 0 for the ids and app version, and false for
 * the map flag.
 */
package com.dravitor.android.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.inject.Inject;

import javax.inject.Singleton;

@Singleton
public class PreferenceUtil {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String DOCTOR_ID = "doctor_id";
    private static final String PATIENT_ID = "patient_id";
    private static final String APP_VERSION = "app_version";
    private static final String USER_ID = "user_id";
    private static final String BADGE_COUNT = "badge_count";
    private static final String MAP_APP_EXISTS = "map_app_exists";

    @Inject
    private SharedPreferences mSharedPreferences;

    /**
     * Held only in this singleton instance and never written to preferences, so it is lost when
     * the process ends.
     */
    private Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getAuthToken() {
        return mSharedPreferences.getString(AUTH_TOKEN, null);
    }

    public void setAuthToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(AUTH_TOKEN, token);
        // commit() writes on the calling thread and returns whether the write succeeded; each
        // setter here ignores that result.
        editor.commit();
    }

    public void setBadgeCount(Integer count) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(BADGE_COUNT, count);
        editor.commit();
    }

    /**
     * A return of -1 means no count was ever stored, which is distinct from a stored count of 0.
     */
    public Integer getBadgeCount() {
        return mSharedPreferences.getInt(BADGE_COUNT, -1);
    }

    public void setDeviceToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DEVICE_TOKEN, token);
        editor.commit();
    }

    public String getDeviceToken() {
        return mSharedPreferences.getString(DEVICE_TOKEN, null);
    }

    public void setDoctorId(Integer id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(DOCTOR_ID, id);
        editor.commit();
    }

    /**
     * A missing id and a stored 0 both read as 0, so callers cannot tell them apart.
     */
    public Integer getDoctorId() {
        return mSharedPreferences.getInt(DOCTOR_ID, 0);
    }

    public void setPatientId(Integer id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PATIENT_ID, id);
        editor.commit();
    }

    public void setMapAppExists(boolean exists) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(MAP_APP_EXISTS, exists);
        editor.commit();
    }

    public boolean getMapAppExists() {
        return mSharedPreferences.getBoolean(MAP_APP_EXISTS, false);
    }

    public Integer getPatientId() {
        return mSharedPreferences.getInt(PATIENT_ID, 0);
    }

    public void setUserId(Integer id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(USER_ID, id);
        editor.commit();
    }

    public Integer getUserId() {
        return mSharedPreferences.getInt(USER_ID, 0);
    }

    public void setAppVersion(Integer version) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_VERSION, version);
        editor.commit();
    }

    public Integer getAppVersion() {
        return mSharedPreferences.getInt(APP_VERSION, 0);
    }
}
