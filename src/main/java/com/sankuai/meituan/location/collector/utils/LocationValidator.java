/*
 * Checks made before a location fix is used. isLocationDisabled asks LocationManager whether
 * location is on, and isValid builds on it: it refuses every fix while location is off, then fixes
 * with impossible or zero coordinates, then mock fixes. The logMessage overloads write under this
 * class's own tag and, when asked, also through CollectorLog. logException goes to CollectorLog at
 * warning level.
 */
package com.sankuai.meituan.location.collector.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

/**
 * Whether the device lets the collector locate, and whether a fix may be used; with the
 * collector's log lines.
 */
public final class LocationValidator {
    private static final String TAG = "LocationValidator";

    private LocationValidator() {
    }

    /**
     * True when location is turned off on the device (no provider on).
     */
    public static boolean isLocationDisabled(Context context) {
        // A null context or a missing service counts as disabled, so isValid then refuses every
        // fix.
        if (context == null) {
            return true;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return true;
        }
        // From Android P the single location switch is read. Before that, location counts as on
        // when GPS or network is on; for example, GPS off with network on returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return !manager.isLocationEnabled();
        }
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A fix may be used when location is on, its coordinates lie on the globe and are not both
     * zero, and it does not come from a mock provider.
     */
    public static boolean isValid(Context context, Location location) {
        if (location == null || isLocationDisabled(context)) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // NaN fails every comparison, so it is checked on its own. For example, a latitude of 91
        // or a longitude of -181 fails, and so does 0,0, while 0,10 passes.
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180
                || (lat == 0 && lng == 0)) {
            return false;
        }
        // isFromMockProvider exists only from API 18, so older devices accept every fix that
        // passed the checks above.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider());
    }

    public static void logMessage(String msg) {
        CollectorLog.log(msg);
    }

    /**
     * A line at the given level ("e" error, "w" warning, else debug), also kept in the collector's
     * log when asked to.
     */
    public static void logMessage(String msg, boolean keep, String level) {
        // The level is matched exactly, so "E" falls through to debug.
        if ("e".equals(level)) {
            Log.e(TAG, msg);
        } else if ("w".equals(level)) {
            Log.w(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
        // keep also writes the line through CollectorLog, at debug under that class's tag.
        if (keep) {
            CollectorLog.log(msg);
        }
    }

    public static void logException(Throwable e) {
        CollectorLog.logException(e);
    }
}
