/*
 * Fans GPS events out to registered listeners: subclasses detect new fixes, signal loss and signal
 * acquisition, then call the protected notify methods, which log a tag-prefixed message and invoke
 * the matching callback on each listener in turn.
 */
package com.sankuai.meituan.location.collector.locator.gps;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.gps.GpsStatusListener;
import com.sankuai.meituan.location.collector.utils.CollectorLog;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GpsDetectorBase {

    /**
     * Copy-on-write list, so notify loops iterate a snapshot while listeners are added or removed
     * from other threads; adding the same listener twice makes it get called twice.
     */
    private CopyOnWriteArrayList<GpsStatusListener> listeners = new CopyOnWriteArrayList<GpsStatusListener>();

    GpsDetectorBase() {
    }

    public void addListener(GpsStatusListener listener) {
        CollectorLog.log(getTag() + "addGpsStatusListener");
        listeners.add(listener);
    }


    public void removeListener(GpsStatusListener listener) {
        CollectorLog.log(getTag() + "removeGpsStatusListener");
        listeners.remove(listener);
    }

    protected void notifyNewGpsLocation(Location location) {
        CollectorLog.log(getTag() + "notifyNewGPSLocationGot");
        for (GpsStatusListener l : listeners) {
            l.onLocation(location);
        }
    }

    protected void notifyGpsLost() {
        CollectorLog.log(getTag() + "notifyGpsLost");
        for (GpsStatusListener l : listeners) {
            l.onGpsLost();
        }
    }

    protected void notifySignalAcquired() {
        CollectorLog.log(getTag() + "notifyGpsSignalGot");
        for (GpsStatusListener l : listeners) {
            l.onGpsSignalGot();
        }
    }

    protected abstract String getTag();
}
