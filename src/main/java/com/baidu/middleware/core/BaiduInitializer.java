/*
 * Starts the Baidu map SDK and counts the live map views that use the custom style, turning the
 * style on while the count is above zero. unInitialize resets the count and turns the style off.
 */
package com.baidu.middleware.core;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.middleware.core.adapter.IMidInitializer;

/**
 * Initializes the Baidu map SDK, and switches its custom map style on while a map view that uses
 * it is alive.
 */
public class BaiduInitializer implements IMidInitializer {

    private static int customMapUsers = 0;

    @Override
    public void initialize(Context context) {
        SDKInitializer.initialize(context);
    }

    @Override
    public void unInitialize() {
        synchronized (BaiduInitializer.class) {
            customMapUsers = 0;
        }
        MapView.setMapCustomEnable(false);
    }

    /**
     * @param delta 1 when a map view is created, -1 when it is destroyed
     */
    public static void enableBaiduCustomMap(int delta) {
        boolean enable;
        synchronized (BaiduInitializer.class) {
            // Clamped at 0, so an extra -1 cannot push the count below zero. Example: +1, +1, -1
            // leaves 1 (still on), and one more -1 turns it off.
            customMapUsers = Math.max(0, customMapUsers + delta);
            enable = customMapUsers > 0;
        }
        // Called outside the lock, so two calls in quick succession may set the style in either
        // order.
        MapView.setMapCustomEnable(enable);
    }
}
