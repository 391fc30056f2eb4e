package com.dravitor.android.utils.amazon;

import android.content.Context;

public class AmazonUtil {

    /**
     * Package name of Amazon's app store, which names itself as the installer of the apps it
     * installs.
     */
    public static final String AMAZON_INSTALLER = "com.amazon.venezia";

    /**
     * True when this app was installed from Amazon's app store.
     */
    public static boolean isAmazonInstall(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return AMAZON_INSTALLER.equals(installer);
    }
}
