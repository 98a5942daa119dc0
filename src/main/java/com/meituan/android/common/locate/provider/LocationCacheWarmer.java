/*
 * Fills an empty location cache from the fixes the system has stored. On its first call,
 * getInstance also passes the application context to ContextHolder. warmUp asks every location
 * provider for its last known fix, keeps the newest by time and stores it with that fix's own
 * timestamp. It does nothing when the cache already holds a fix or there is no location service.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Prepares location for a context: getInstance(context) gives the one instance, warmUp() warms
 * the location cache with the newest fix the device remembers.
 */
public class LocationCacheWarmer {
    private static LocationCacheWarmer instance;

    private final Context context;

    private LocationCacheWarmer(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on the class, so the holder is set and the instance created only once, even
     * under concurrent first calls.
     */
    public static synchronized LocationCacheWarmer getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ContextHolder.setContext(app);
            instance = new LocationCacheWarmer(app);
        }
        return instance;
    }

    public void warmUp() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A fix already in the cache is never replaced here, even by a newer system fix.
        if (manager == null || LocationCache.getLastLocation().location != null) {
            return;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                // Only a strictly newer fix wins, so on equal times the provider listed first is
                // kept.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException ex) {
                // not allowed: nothing from this provider
            }
        }
        if (best != null) {
            LocationCache.setLastLocation(best, best.getTime());
        }
    }
}
