// Stand-in for com.amazon.geo.mapsv2.util.AmazonMapsRuntimeUtil (Amazon Maps API v2): not served by
// Maven Central. The maps runtime counts as available when its package is installed on the device
// (under Robolectric a test installs it through the shadow package manager).
package com.amazon.geo.mapsv2.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AmazonMapsRuntimeUtil {
    private static final String RUNTIME_PACKAGE = "com.amazon.geo.client.maps";
    private static final int AVAILABLE = 0;
    private static final int RUNTIME_MISSING = 1;

    /**
     * Returns 0 when the Amazon maps runtime is installed, non-zero otherwise.
     */
    public static int isAmazonMapsRuntimeAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(RUNTIME_PACKAGE, 0);
            return AVAILABLE;
        } catch (PackageManager.NameNotFoundException e) {
            return RUNTIME_MISSING;
        }
    }
}
