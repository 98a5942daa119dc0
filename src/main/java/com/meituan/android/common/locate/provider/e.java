package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Prepares location for a context: a(context) gives the one instance, c() warms the location
 * cache with the newest fix the device remembers.
 */
public class e {
    private static e instance;

    private final Context context;

    private e(Context context) {
        this.context = context;
    }

    public static synchronized e a(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ContextHolder.setContext(app);
            instance = new e(app);
        }
        return instance;
    }

    public void c() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || LocationCache.getLastLocation().location != null) {
            return;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location last = manager.getLastKnownLocation(provider);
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
