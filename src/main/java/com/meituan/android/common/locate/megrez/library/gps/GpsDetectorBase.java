/*
 * Keeps a copy-on-write list of GpsStatusListener objects and fans each dispatch call out to them,
 * so subclasses only decide when to dispatch. An internal listener, added during construction,
 * remembers the latest dispatched location. getInertialLocation turns that location into heading
 * and motion hints while it is at most 10 s old. Iteration walks a snapshot, so a listener added
 * or removed inside a callback does not change the dispatch already running.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GpsDetectorBase {
    private CopyOnWriteArrayList<GpsStatusListener> listeners = new CopyOnWriteArrayList<>();
    private Location lastLocation;

    /**
     * Added in the constructor before any external listener can be added, so it sees each location
     * first; loss and recovery need no tracking here.
     */
    private GpsStatusListener internalListener = new GpsStatusListener() {
        @Override
        public void onLocation(Location location) {
            lastLocation = location;
        }

        @Override
        public void onGpsLost() {

        }

        @Override
        public void onGpsSignalGot() {

        }
    };

    /**
     * Runs before subclass fields are set, and addListener calls getLogTag here, so an override
     * must not depend on subclass state.
     */
    GpsDetectorBase() {
        registerInternalListener();
    }

    public void addListener(GpsStatusListener listener) {
        MegrezLog.log(getLogTag() + "addGpsStatusListener");
        listeners.add(listener);
    }

    public void removeListener(GpsStatusListener listener) {
        MegrezLog.log(getLogTag() + "removeGpsStatusListener");
        listeners.remove(listener);
    }

    protected void dispatchLocation(Location location) {
        MegrezLog.log(getLogTag() + "notifyNewGPSLocationGot");
        for (GpsStatusListener lis :
                listeners) {
            lis.onLocation(location);
        }
    }

    protected void dispatchGpsLost() {
        MegrezLog.log(getLogTag() + "notifyGpsLost");
        for (GpsStatusListener lis :
                listeners) {
            lis.onGpsLost();
        }
    }

    protected void dispatchGpsSignalGot() {
        MegrezLog.log(getLogTag() + "notifyGpsSignalGot");
        for (GpsStatusListener lis :
                listeners) {
            lis.onGpsSignalGot();
        }
    }

    private void registerInternalListener() {
        addListener(internalListener);
    }

    /**
     * Returns null when nothing was dispatched yet or the last fix is older than 10 s by the wall
     * clock; a fix stamped 12 s ago gives null.
     */
    public InertialLocation getInertialLocation() {
        InertialLocation loc = null;
        if (lastLocation != null) {
            if (System.currentTimeMillis() - lastLocation.getTime() <= 10 * 1000) {
                loc = new InertialLocation();
                if (lastLocation.hasBearing()) {
                    loc.setInertHeadingFromGpsBearing(lastLocation.getBearing());
                }

                if (lastLocation.hasSpeed()) {
                    // A speed of 5.0 gives type 1, and 8.0 or more gives type 2; a fix without
                    // speed leaves the type unset.
                    if (lastLocation.getSpeed() < 8) {
                        loc.setMotionType(1);
                    } else {
                        loc.setMotionType(2);
                    }
                }
            }
        }

        return loc;
    }

    protected abstract String getLogTag();
}
