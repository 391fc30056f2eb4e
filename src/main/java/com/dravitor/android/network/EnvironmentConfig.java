package com.dravitor.android.network;

import android.util.Log;

import retrofit.RestAdapter;

public class EnvironmentConfig {
    public static final String ENV = "production";
    public static final String TAG = EnvironmentConfig.class.getSimpleName();

    public EnvironmentConfig() {
        Log.i(TAG, "ENV: " + ENV);
    }

    /**
     * The system property dravitor.api.url overrides the host. ENV is only written to the log and
     * does not select it.
     */
    public String getBaseUrl() {
        return System.getProperty("dravitor.api.url", "https://pharmacy-api.example");
    }

    public RestAdapter.LogLevel getRetrofitLogLevel() {
        // Full HTTP logging would write credentials and request bodies to the log
        return RestAdapter.LogLevel.NONE;
    }
}
