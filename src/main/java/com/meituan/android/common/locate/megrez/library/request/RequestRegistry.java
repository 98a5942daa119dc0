/*
 * Requests are kept in insertion order, keyed by listener, so one listener has at most one
 * request. Each request owns a Delivery runnable on the main looper that reschedules itself.
 * register and remove, synchronized on the registry, add and cancel these runnables and decide
 * when the engine starts or stops.
 */
package com.meituan.android.common.locate.megrez.library.request;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.LocateEngine;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The running location requests. The first one starts the engine at its location (a forced
 * request without one starts it where it is); the last one to go stops it. Each listener gets the
 * engine's location at its request's interval.
 */
public class RequestRegistry {
    /** The engine could not be started for a request. */
    public static final int ERROR_START = 1;
    /** The engine gave no location at a request's turn. */
    public static final int ERROR_NO_LOCATION = 2;

    private final Map<RequestListener2, Delivery> requests = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void register(RequestConfig config, RequestListener2 listener) {
        // Re-registering first drops the old request and fires onPdrStop; if it was the only one,
        // the engine is stopped and then started again below.
        remove(listener);
        LocateEngine engine = LocateEngine.getInstance();
        if (engine != null && !engine.isEngineStarted()) {
            RequestConfig.LocationParams p = config.getParams();
            // With location params the engine is started there; without them no start call is made
            // and the request goes ahead only in force mode. When no engine exists, no start is
            // tried and the request is still registered.
            boolean ok = p != null
                    ? engine.start(p.getLatitude(), p.getLongitude(), p.getAltitude(), p.getHeading(), p.getAccuracy(), p.getSpeed())
                    : config.isForceMode();
            if (!ok) {
                listener.onError(ERROR_START);
                return;
            }
        }
        // Intervals below 1 ms are raised to 1; e.g. an interval of 0 gives a delivery every
        // millisecond.
        Delivery delivery = new Delivery(listener, Math.max(config.getInterval(), 1));
        requests.put(listener, delivery);
        listener.onPdrStart();
        // The first delivery comes one interval after registering, not at once.
        handler.postDelayed(delivery, delivery.interval);
    }

    /** Removes the listener's request; answers how many were removed. */
    public synchronized int remove(RequestListener2 listener) {
        Delivery delivery = requests.remove(listener);
        if (delivery == null) {
            return 0;
        }
        // Cancels the pending post; a run already under way is ended by the identity check in run.
        handler.removeCallbacks(delivery);
        listener.onPdrStop();
        LocateEngine engine = LocateEngine.getInstance();
        if (requests.isEmpty() && engine != null && engine.isEngineStarted()) {
            engine.stop();
        }
        return 1;
    }

    @Override
    public synchronized String toString() {
        return "RequestRegistry{requests=" + requests.size() + "}";
    }

    private final class Delivery implements Runnable {
        final RequestListener2 listener;
        final long interval;

        Delivery(RequestListener2 listener, long interval) {
            this.listener = listener;
            this.interval = interval;
        }

        @Override
        public void run() {
            synchronized (RequestRegistry.this) {
                // A Delivery that was removed or replaced finds another entry or none, and returns
                // without reposting, which ends its loop.
                if (requests.get(listener) != this) {
                    return;
                }
            }
            LocateEngine engine = LocateEngine.getInstance();
            InertialLocation location = engine == null ? null : engine.getLocation();
            if (location != null) {
                listener.onDataReceive(location);
            } else {
                // A missing engine counts the same as no location, so the listener keeps getting
                // ERROR_NO_LOCATION at every interval.
                listener.onError(ERROR_NO_LOCATION);
            }
            handler.postDelayed(this, interval);
        }
    }
}
