/*
 * Contract for a sensor location source: set a listener, check availability, then start and stop
 * it.
 */
package com.sankuai.meituan.location.collector.locator;

import android.location.Location;

public interface SensorController {

    public interface SensorListener{
        void onSensorLocation(Location location);
    }

    void setListener( SensorListener listener);

    boolean isAvailable();

    void start();

    void stop();
}
