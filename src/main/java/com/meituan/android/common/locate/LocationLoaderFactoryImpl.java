/*
 * createLoader reads the delivery interval from the config and builds a LocatorLoader over the
 * shared locator. The loader is itself the LocationListener: onStartLoading registers it with the
 * locator, after an immediate delivery for instant and useCache; onStopLoading and onReset
 * unregister it; and onLocationChanged drops fixes that arrive sooner than the interval after the
 * last delivery. Strategies other than instant and useCache all behave the same here.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.content.Loader;

/**
 * The loader factory over a locator: its loaders deliver the locator's fixes while started, no
 * more often than the config's "deliverInterval" (1000 ms when not set); the instant and
 * useCache strategies deliver the newest known fix once started.
 */
public class LocationLoaderFactoryImpl implements LocationLoaderFactory {
    public static final String DELIVER_INTERVAL = "deliverInterval";
    private static final long DEFAULT_INTERVAL = 1000L;

    private final DeviceLocator locator;

    public LocationLoaderFactoryImpl(DeviceLocator locator) {
        this.locator = locator;
    }

    @Override
    public Loader<Location> createLoader(Context context, LoadStrategy strategy, LocationConfig config) {
        long interval = DEFAULT_INTERVAL;
        // A null config or a missing key keeps the 1000 ms default.
        String value = config == null ? null : config.getValue(DELIVER_INTERVAL);
        if (value != null) {
            try {
                // " 500 " gives 500 and "abc" falls back to 1000; "-5" parses to -5, so the check
                // in onLocationChanged passes for every fix.
                interval = Long.parseLong(value.trim());
            } catch (NumberFormatException ex) {
                interval = DEFAULT_INTERVAL;
            }
        }
        return new LocatorLoader(context, locator, strategy, interval);
    }

    static class LocatorLoader extends Loader<Location> implements LocationListener {
        private final DeviceLocator locator;
        private final LoadStrategy strategy;
        private final long interval;
        /**
         * -1 means nothing has been delivered yet; neither onStopLoading nor onReset sets it back,
         * so the spacing carries over a restart.
         */
        private long lastDelivery = -1;

        LocatorLoader(Context context, DeviceLocator locator, LoadStrategy strategy, long interval) {
            super(context);
            this.locator = locator;
            this.strategy = strategy;
            this.interval = interval;
        }

        long getInterval() {
            return interval;
        }

        @Override
        protected void onStartLoading() {
            if (strategy == LoadStrategy.instant || strategy == LoadStrategy.useCache) {
                Location known = locator.getLastKnownLocation();
                if (known != null) {
                    // This delivery does not set lastDelivery, so the first fix after it is
                    // delivered at once.
                    deliverResult(known);
                }
            }
            // The interval also becomes the system's minimum time between updates; the locator
            // first removes any earlier registration of this loader, so starting twice does not
            // double deliveries.
            locator.requestLocationUpdates(interval, this);
        }

        @Override
        protected void onForceLoad() {
            // Delivers only the newest known fix without asking for a new one, and nothing when no
            // fix is known.
            Location known = locator.getLastKnownLocation();
            if (known != null) {
                deliverResult(known);
            }
        }

        @Override
        protected void onStopLoading() {
            locator.removeUpdates(this);
        }

        @Override
        protected void onReset() {
            locator.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = System.currentTimeMillis();
            // With an interval of 1000 and a delivery at t=0, a fix at t=400 is dropped and one at
            // t=1000 is delivered.
            if (lastDelivery < 0 || now - lastDelivery >= interval) {
                lastDelivery = now;
                deliverResult(location);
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
    }
}
