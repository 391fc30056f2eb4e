/*
 * Reports whether the device has a maps component the app can use.
 */
package com.dravitor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.amazon.geo.mapsv2.util.AmazonMapsRuntimeUtil;
import com.dravitor.android.utils.amazon.AmazonUtil;

import java.util.List;

public class MapsUtil {

    /**
     * On Amazon installs, the result is true only when the Amazon maps runtime check returns 0.
     * Elsewhere, the method builds a view intent for a geo: URI and returns true if at least one
     * activity can resolve it.
     */
    public static boolean checkIfMapAppExists(Context context) {
        boolean result = true;
        if (AmazonUtil.isAmazonInstall(context)) {
            result = AmazonMapsRuntimeUtil.isAmazonMapsRuntimeAvailable(context) == 0;
        } else {
            final Uri dummyMapUri = Uri.parse("geo:0,0");
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, dummyMapUri);

            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(mapIntent, 0);
            if (activities.size() <= 0) {
                result = false;
            }
        }
        return result;
    }
}
