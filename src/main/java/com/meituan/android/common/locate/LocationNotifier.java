/*
 * Successful fixes (status 0) are stored as the newest known location, stamped with the wall-clock
 * time they arrived. Every fix, failed or not, is then passed to a listener as a cache update. A
 * listener given in the call wins over the stored one, which is volatile so that a listener set on
 * one thread is seen by the thread that notifies.
 */
package com.meituan.android.common.locate;

import android.os.SystemClock;

import com.meituan.android.common.locate.locator.FastLocator;
import com.meituan.android.common.locate.provider.LocationCache;

/**
 * Hands the startup locator's fixes on: each successful fix becomes the SDK's newest known
 * location (which the loaders' cached strategies deliver), and each fix is reported back as the
 * startup cache.
 */
public class LocationNotifier {
    private volatile FastLocator.Listener fastLocateListener;

    public void setFastLocateListener(FastLocator.Listener listener) {
        this.fastLocateListener = listener;
    }

    public FastLocator.Listener getFastLocateListener() {
        return fastLocateListener;
    }

    /**
     * @param startTime elapsed-realtime start of the attempt; the result carries how long the fix
     *                  took.
     * @param listener  where the cache update goes; the one set with
     *                  {@link #setFastLocateListener} when null.
     */
    public void notifyFastLocation(MtLocation location, long startTime, FastLocator.Listener listener) {
        if (location == null) {
            return;
        }
        // A failed fix is not cached, but it still reaches the listener below.
        if (location.getStatusCode() == 0) {
            LocationCache.setLastLocation(location, System.currentTimeMillis());
        }
        FastLocator.Listener target = listener != null ? listener : fastLocateListener;
        if (target != null) {
            // A start of 0 or below gives 0; otherwise the elapsed milliseconds, e.g. start 1000
            // and now 1350 give 350.
            long took = startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0;
            target.onCacheUpdated(new MtLocateResult(location, false, took));
        }
    }
}
