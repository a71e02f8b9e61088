/*
 * Reads the app's version name from the package manager for the app's own package.
 */
package com.instabug.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceStateProvider {

    private DeviceStateProvider() {
    }

    /**
     * The app's version name, or null when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details; versionName itself may still be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            InstabugSDKLogger.e("IBG-Core", "Couldn't read the app version", e);
            return null;
        }
    }
}
