/*
 * Reports near or far to a listener from readings of the default light sensor, which start
 * registers and stop releases. A non-negative threshold gives a single cut-off. A negative one
 * uses two fixed bands with a dead zone between them.
 */
package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 光线传感器监听
 * 监听接口：ProximitySensorManager.ProximityListener
 */

public class ProximitySensorManager implements SensorEventListener {
    public interface ProximityListener {
        void onProximityChanged(boolean near);
    }

    public ProximityListener listener;

    private Context context;
    private Sensor proximitySensor;
    /**
     * Set by the constructor, where any negative value selects the fixed 45 and 450 bands in
     * onSensorChanged.
     */
    private float threshold = -1;//阈值，当读数小于阈值时，认为是“靠近状态”

    public ProximitySensorManager(Context context, float threshold) {
        this.context = context;
        this.threshold = threshold;
    }

    public void setListener(ProximityListener listener) {
        this.listener = listener;
    }

    public void start() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If the device has no such sensor, nothing is registered, start has no effect and a later
        // stop does nothing.
        proximitySensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (proximitySensor != null) {
            sm.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (proximitySensor != null) {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(this);
            proximitySensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With the fixed bands, a reading of 30 reports near, 600 reports far and 200 reports
        // nothing. With threshold 100, 99.9 is near and 100 is far. The listener is called on
        // every event, not only when the state changes.
        float curValue = event.values[0];
        if (listener != null) {
            if (threshold < 0) {
                if (curValue <= 45) {//near
                    listener.onProximityChanged(true);
                } else if (curValue >= 450) {//far
                    listener.onProximityChanged(false);
                }
            } else {
                if (curValue < threshold) {//near
                    listener.onProximityChanged(true);
                } else {//far
                    listener.onProximityChanged(false);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
