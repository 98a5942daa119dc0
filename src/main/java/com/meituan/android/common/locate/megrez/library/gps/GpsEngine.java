/*
 * Process-wide singleton: init builds it with a NewGpsDetector bound to the given Looper, and
 * getInstance returns null until init has run. Both methods are synchronized on the class, so
 * concurrent first calls build only one engine, and getLocation simply asks that detector.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.content.Context;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * The engine's GPS side: one detector over the device's GPS, whose recent fix stands in for the
 * inertial location while the sensor engine isn't running.
 */
public class GpsEngine {
    private static GpsEngine instance;

    private final GpsDetectorBase detector;

    private GpsEngine(Context context, Looper looper) {
        detector = new NewGpsDetector(context, looper);
    }

    /** Creates the engine once; later calls keep the first one. */
    public static synchronized void init(Context context, Looper looper) {
        if (instance == null) {
            instance = new GpsEngine(context, looper);
        }
    }

    public static synchronized GpsEngine getInstance() {
        return instance;
    }

    public GpsDetectorBase getDetector() {
        return detector;
    }

    /** Heading and motion from a GPS fix of the last ten seconds; null without one. */
    public InertialLocation getLocation() {
        return detector.getInertialLocation();
    }
}
