/*
 * Checks coarse location permission, then asks every enabled provider for its last fix and keeps
 * the newest; it never requests a fresh position.
 */
package com.meituan.passport.plugins;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position of the device, for the requests that carry one; null when the app may
 * not read it or none is known.
 */
public class LocationPlugin {
    private final Context context;

    public LocationPlugin(Context context) {
        this.context = context;
    }

    public Location getLocation() {
        // A null context is treated like a denied permission.
        if (context == null || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, so a disabled one is never asked.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The strictly newer fix wins: fixes at times 1000 and 2000 give the 2000 one, and
                // on equal times the provider listed first is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from any provider makes the whole answer null, even when another
            // provider has already given a fix.
            return null;
        }
        return best;
    }
}
