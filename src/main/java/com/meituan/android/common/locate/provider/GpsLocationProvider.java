/*
 * Wraps Android's GPS provider: startUpdates registers one listener for GPS fixes on the
 * FakeMainThread looper, and each raw Location is forwarded unchanged to the FastLocator.Listener.
 * toMarsLocation separately turns a raw GPS fix into an MtLocation tagged "mars" whose extras
 * still carry the original coordinates. startUpdates and stopUpdates register and remove the same
 * listener object. Errors are passed to FastLocator.appendError, except in stopUpdates, which
 * prints the stack trace.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.locator.FastLocator;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;

public class GpsLocationProvider {

    private LocationManager locationManager;
    private FastLocator.Listener listener;

    /**
     * Kept as a single instance so that removeUpdates in stopUpdates unregisters exactly what
     * startUpdates registered; status and provider enable/disable callbacks are ignored.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The constructor does not check listener, so with a null listener every fix is
            // dropped here.
            if (listener != null) {
                listener.onGpsLocation(location);
            }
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


    /**
     * Only context is validated; the methods below each check locationManager for null before
     * using it.
     */
    public GpsLocationProvider(Context context, FastLocator.Listener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Converts a raw GPS fix into a "mars" coordinate location; returns null for non-GPS input or on failure
    public MtLocation toMarsLocation(Location gpsLocation) {
        MtLocation mtLocation = null;
        if (gpsLocation == null) {
            return null;
        }
        if (!LocationManager.GPS_PROVIDER.equals(gpsLocation.getProvider())) {
            return null;
        }
        try {
            // The cache is updated before conversion, so the raw fix is recorded even when
            // gps2Mars fails or returns nothing.
            LocationCache.setLastLocation(gpsLocation, SystemClock.elapsedRealtime());
            double[] modifedLoc = LocationUtils.gps2Mars(new double[]{gpsLocation.getLatitude(), gpsLocation.getLongitude()});
            if (modifedLoc != null && modifedLoc.length > 0) {
                mtLocation = new MtLocation("mars", 0);
                GpsInfo gpsInfo = new GpsInfo();
                mtLocation.setLatitude(modifedLoc[0]);
                mtLocation.setLongitude(modifedLoc[1]);
                mtLocation.setAccuracy(gpsLocation.getAccuracy());
                // This is the wall-clock time of the conversion, not of the fix; the fix's own
                // time survives only as the string gpsInfo.gpsTime.
                mtLocation.setTime(System.currentTimeMillis());
                mtLocation.setBearing(gpsLocation.getBearing());
                mtLocation.setSpeed(gpsLocation.getSpeed());
                boolean hasAltitude = gpsLocation.hasAltitude();
                if (hasAltitude) {
                    mtLocation.setAltitude(gpsLocation.getAltitude());
                }
                // The extras keep the unconverted coordinates twice: as strings inside gpsInfo and
                // as doubles under gpslat/gpslng.
                Bundle bundle = new Bundle();
                gpsInfo.speed = gpsLocation.getSpeed();
                gpsInfo.lng = gpsLocation.getLongitude() + "";
                gpsInfo.lat = gpsLocation.getLatitude() + "";
                gpsInfo.acc = gpsLocation.getAccuracy() + "";
                gpsInfo.gpsTime = gpsLocation.getTime() + "";
                // Altitude is copied only when the fix has one, so alt stays unset otherwise,
                // matching the MtLocation altitude above.
                if (hasAltitude) {
                    gpsInfo.alt = gpsLocation.getAltitude() + "";
                }
                bundle.putSerializable("gpsInfo", gpsInfo);
                bundle.putString("locationType", LocationManager.GPS_PROVIDER);
                bundle.putString("from", LocationManager.GPS_PROVIDER);
                bundle.putDouble("gpslat", gpsLocation.getLatitude());
                bundle.putDouble("gpslng", gpsLocation.getLongitude());
                mtLocation.setExtras(bundle);
                return mtLocation;
            }
        } catch (Throwable e) {
            // Any Throwable from the cache or the converter yields null, and the message is logged
            // with the "gbuild" prefix.
            mtLocation = null;
            FastLocator.appendError("gbuild" + e.getMessage());
        }
        // Reached with null when gps2Mars returns null or an empty array.
        return mtLocation;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public void startUpdates() {
        if (locationManager != null && locationListener != null) {
            try {
                // Requests fixes with a minimum interval of 1000 ms and no minimum distance,
                // delivered on the FakeMainThread looper rather than the caller's thread.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener, FakeMainThread.getInstance().getLooper());
            } catch (Throwable e) {
                // Failures such as a missing location permission are recorded rather than thrown,
                // so the caller gets no signal that registration did not happen.
                FastLocator.appendError("gps" + e.getMessage());
            }
        }
    }

    public void stopUpdates() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
