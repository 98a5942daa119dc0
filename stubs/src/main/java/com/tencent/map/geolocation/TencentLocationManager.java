// Stand-in for Tencent's location SDK (not served by any registry): a device that passes on the
// fixes of the platform's LocationManager to each listener, at its request's interval.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static TencentLocationManager instance;

    private final Context context;
    private final Map<TencentLocationListener, LocationListener> registrations = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Only stored: every location passed on still reports WGS84 whatever is set here, unlike the
     * real SDK, which converts locations to the chosen coordinate type.
     */
    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    /**
     * Returns 0 when the updates are requested, 1 when the device has no location provider, 2 when
     * location is not allowed. A listener requested again gets the new request.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return 1;
        }
        removeUpdates(listener);
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // the platform's coordinates are WGS84 and are passed on unconverted
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, null);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        int requested = 0;
        int refused = 0;
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !request.isAllowGPS()) {
                continue;
            }
            if (!LocationManager.GPS_PROVIDER.equals(provider) && !LocationManager.NETWORK_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, platformListener, Looper.getMainLooper());
                requested++;
            } catch (SecurityException e) {
                refused++;
            }
        }
        if (requested == 0) {
            return refused > 0 ? 2 : 1;
        }
        registrations.put(listener, platformListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener platformListener = registrations.remove(listener);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (platformListener != null && manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        public double getLatitude() { return location.getLatitude(); }
        public double getLongitude() { return location.getLongitude(); }
        public int getCoordinateType() { return COORDINATE_TYPE_WGS84; }
        public float getSpeed() { return location.getSpeed(); }
        public float getDirection() { return location.getBearing(); }
        public float getAccuracy() { return location.getAccuracy(); }
        public double getAltitude() { return location.getAltitude(); }
        /**
         * Nation, city and city code are always null here because the request level is never read;
         * the real SDK fills them for requests above the geo level.
         */
        public String getNation() { return null; }
        public String getCity() { return null; }
        public String getCityCode() { return null; }
        public String getProvider() { return location.getProvider(); }
    }
}
