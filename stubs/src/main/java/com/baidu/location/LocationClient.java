// Stand-in for Baidu's location SDK (not served by any registry): a device that passes on the
// fixes of the platform's LocationManager (GPS and network) as BDLocation, at the option's span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatch(convert(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = manager();
        if (manager == null) {
            return;
        }
        // A scan span below 1000 still repeats about every second here, while the SDK locates only
        // once for such a span.
        long span = Math.max(option.getScanSpan(), 1000);
        for (String provider : providers(manager)) {
            try {
                manager.requestLocationUpdates(provider, span, 0f, platformListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // the provider is not there or not allowed: it gives no fixes
            }
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = manager();
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public void restart() {
        stop();
        start();
    }

    /**
     * Asks for a fix now: the last one the platform knows is delivered, or a failed fix when there
     * is none. Returns 0 when asked, 1 when the client is not started.
     */
    public int requestLocation() {
        // Returns 0 even when no listener is registered; the SDK answers that case with its own
        // code.
        if (!started) {
            return 1;
        }
        Location best = null;
        LocationManager manager = manager();
        if (manager != null) {
            for (String provider : providers(manager)) {
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // not allowed: no fix from this provider
                }
            }
        }
        if (best != null) {
            dispatch(convert(best));
        } else {
            BDLocation failed = new BDLocation();
            failed.setLocType(62);
            dispatch(failed);
        }
        return 0;
    }

    private List<String> providers(LocationManager manager) {
        List<String> result = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        if (option.isOpenGps() && all.contains(LocationManager.GPS_PROVIDER)) {
            result.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            result.add(LocationManager.NETWORK_PROVIDER);
        }
        return result;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private BDLocation convert(Location location) {
        // Address, city and country stay null and the option's coorType and mode are ignored,
        // whereas the SDK fills the address on request and converts to the chosen coordinates.
        BDLocation result = new BDLocation();
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        result.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // the platform's coordinates are WGS84 and are passed on unconverted
        result.setCoorType("wgs84");
        // Marked outside China whatever the point, whereas the SDK reports where the fix lies.
        result.setLocationWhere(BDLocation.LOCATION_WHERE_OUT_CN);
        result.setRadius(location.getAccuracy());
        result.setSpeed(location.getSpeed());
        result.setDirection(location.getBearing());
        result.setAltitude(location.getAltitude());
        return result;
    }

    private void dispatch(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
