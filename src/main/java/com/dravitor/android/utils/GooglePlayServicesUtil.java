/*
 * Checks whether Google Play services can be used, and when a recoverable problem stops them,
 * shows the library's dialog so the user can fix it.
 */
package com.dravitor.android.utils;

import android.app.Activity;
import android.util.Log;

import com.dravitor.android.utils.amazon.AmazonUtil;
import com.google.android.gms.common.ConnectionResult;

public class GooglePlayServicesUtil {
    public static final String TAG = GooglePlayServicesUtil.class.getSimpleName();
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true when the services report SUCCESS or the app is an Amazon install, which skips
     * the check on those builds. Otherwise it shows the resolution dialog for recoverable errors
     * or logs the rest, and returns false. The dialog's outcome reaches the activity under
     * PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    public boolean checkPlayServices(Activity activity) {
        int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS &&
                !AmazonUtil.isAmazonInstall(activity)) {
            if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device lacks an updated google play service.");
            }
            return false;
        }
        return true;

    }
}
