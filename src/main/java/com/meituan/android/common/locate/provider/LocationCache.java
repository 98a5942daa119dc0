/*
 * Stores the last known Location and its time in static fields; both setter and getter are
 * synchronized on the class, so a reader gets a pair from the same write.
 */
package com.meituan.android.common.locate.provider;

import android.location.Location;

public class LocationCache {

    /**
     * -1 together with a null location means nothing has been set yet.
     */
    private static long lastLocationTime = -1;
    private static Location lastLocation;

    public static synchronized void setLastLocation(Location loc, long time) {
        LocationCache.lastLocation = loc;
        LocationCache.lastLocationTime = time;
    }

    /**
     * Returns a new snapshot on each call, so later writes do not change what the caller holds.
     */
    public static synchronized LocationSnapshot getLastLocation() {
        return new LocationSnapshot(LocationCache.lastLocation, LocationCache.lastLocationTime);
    }

    public static class LocationSnapshot {
        public Location location;
        public long time;

        public LocationSnapshot(Location location, long time) {
            this.location = location;
            this.time = time;
        }
    }
}
