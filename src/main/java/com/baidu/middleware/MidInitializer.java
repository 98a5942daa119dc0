/*
 * Stores the application context, the coordinate type (GCJ02 by default) and the one initializer.
 * initialize must come first: only while GeoRange is CHINA does it create and start
 * BaiduInitializer, and only once until unInitialize clears it. Setting GeoRange after initialize
 * starts nothing.
 */
package com.baidu.middleware;

import android.content.Context;

import com.baidu.middleware.core.BaiduInitializer;
import com.baidu.middleware.core.adapter.IMidInitializer;
import com.baidu.middleware.util.CoordType;

/**
 * Entry point of the middleware: keeps the application context and the coordinate type that the
 * callers' LatLngs are in, and initializes the map SDK of the current GeoRange.
 */
public class MidInitializer {

    private static Context sContext;
    private static CoordType sCoordType = CoordType.GCJ02;
    private static IMidInitializer sInitializer;

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Keeps the application context rather than an Activity, so the static field cannot hold
        // on to a screen; it falls back to the given context when that has none.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (GeoRange.inCHINA() && sInitializer == null) {
            sInitializer = new BaiduInitializer();
            sInitializer.initialize(sContext);
        }
    }

    /**
     * Clears the initializer, so a later initialize in CHINA starts the Baidu SDK again.
     */
    public static synchronized void unInitialize() {
        if (sInitializer != null) {
            sInitializer.unInitialize();
            sInitializer = null;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }

    /**
     * Null is ignored, so the coordinate type is never null.
     */
    public static void setCoordType(CoordType coordType) {
        if (coordType != null) {
            sCoordType = coordType;
        }
    }
}
