/*
 * Wraps the system LocationManager. requestLocationUpdates registers with each of the GPS and
 * network providers the device has a wrapper listener, which stores every fix in LocationCache
 * before passing all callbacks on to the caller's listener. The registrations map pairs each
 * caller listener with its wrapper, so removeUpdates can unregister the very object the system
 * holds, and a repeated request with the same listener replaces the earlier wrapper.
 * getLastKnownLocation prefers the cache and otherwise picks the newest fix the providers
 * remember. The HTTP client, SDK name and auth type are stored as given.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.meituan.android.common.locate.provider.LocationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The locator: takes fixes from the device's GPS and network providers and hands them to its
 * listeners, keeping the newest in {@link LocationCache}.
 */
public class DeviceLocator {
    private final Context context;
    private final OkHttpClient httpClient;
    private final String sdkName;
    private final int authType;
    /**
     * Keyed by the caller's listener; the value is the wrapper actually registered with the
     * system.
     */
    private final Map<LocationListener, LocationListener> registrations = new HashMap<>();

    public DeviceLocator(Context context, OkHttpClient httpClient, String sdkName, int authType) {
        this.context = context;
        this.httpClient = httpClient;
        this.sdkName = sdkName;
        this.authType = authType;
    }

    public String getSdkName() {
        return sdkName;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * getSystemService may return null, which every caller checks.
     */
    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers(LocationManager manager) {
        List<String> result = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            // Only GPS and network are kept, whether enabled or not; the passive and other
            // providers are skipped.
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                result.add(provider);
            }
        }
        return result;
    }

    /**
     * Starts passing fixes to the listener at most every interval milliseconds; returns whether
     * any provider could be asked.
     */
    public boolean requestLocationUpdates(long interval, final LocationListener listener) {
        // Removes any earlier wrapper, so a listener never gets each fix twice.
        removeUpdates(listener);
        LocationManager manager = manager();
        if (manager == null) {
            return false;
        }
        LocationListener caching = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The cache time is the wall-clock time the fix arrived, not the fix's own time.
                LocationCache.setLastLocation(location, System.currentTimeMillis());
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        boolean requested = false;
        for (String provider : providers(manager)) {
            try {
                // A minimum distance of 0 means distance never filters fixes; callbacks run on the
                // main looper, so the cache update and the caller's listener run on the main
                // thread.
                manager.requestLocationUpdates(provider, interval, 0f, caching, Looper.getMainLooper());
                requested = true;
            } catch (SecurityException e) {
                // not allowed: no fixes from this provider
            }
        }
        // When no provider accepted, the wrapper is not kept and false is returned.
        if (requested) {
            registrations.put(listener, caching);
        }
        return requested;
    }

    /**
     * Stops the fixes to the listener.
     */
    public void removeUpdates(LocationListener listener) {
        // An unknown listener finds no wrapper and nothing is unregistered.
        LocationListener caching = registrations.remove(listener);
        LocationManager manager = manager();
        if (caching != null && manager != null) {
            manager.removeUpdates(caching);
        }
    }

    /**
     * The newest fix known: the cached one, else the newest the device's providers remember.
     */
    public Location getLastKnownLocation() {
        LocationCache.LocationSnapshot cached = LocationCache.getLastLocation();
        // A cached fix is returned however old it is.
        if (cached.location != null) {
            return cached.location;
        }
        LocationManager manager = manager();
        Location best = null;
        if (manager != null) {
            for (String provider : providers(manager)) {
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    // Newest by the fix's own time; on a tie the provider listed first is kept.
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (SecurityException e) {
                    // not allowed
                }
            }
        }
        // Null when no fix is known or no provider may be read.
        return best;
    }
}
