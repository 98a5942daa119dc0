/*
 * Static checks for Bluetooth scanning; each reads the system state on every call and caches
 * nothing.
 */
package com.zallerex.scancenter.scan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/**
 * The checks a Bluetooth scan needs before it starts: location on, and the permission granted.
 */
public class ScanCheckUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider counts, so a network-only location mode also returns true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasPermission(String permission, Context context) {
        // The check uses this process's own pid and uid, so it reports what the app itself was
        // granted.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
