package com.zallerex.common.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashSet;

/**
 * Listens to the orientation sensor while listeners are registered and notifies them of direction changes.
 */
public class DirectionManager extends ContextWrapper implements SensorEventListener {
    /**
     * Starts at 0, so the first reading above 1 degree notifies listeners straight away.
     */
    private double lastReading = 0.0;
    private HashSet<OnDirectionChangedListener> listeners = new HashSet<>();
    private int direction;

    public DirectionManager(Context context) {
        super(context);
    }

    protected void start() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // use listeners for this sensor to be notified
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    protected void stop() {
        // unregister this listener from all sensors
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }

    /**
     * The sensor is registered only when the first listener arrives.
     */
    public void addListener(OnDirectionChangedListener listener) {
        if (listeners.isEmpty()) {
            LogUtils.logInfo("DirectionManager listeners was empty, start now");
            this.start();
        }
        this.listeners.add(listener);
    }

    /**
     * The sensor is unregistered when the last listener leaves.
     */
    public void removeListener(OnDirectionChangedListener listener) {
        if (this.listeners.remove(listener) && listeners.isEmpty()) {
            this.stop();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        double currentReading = event.values[0];

        double delta = Math.abs(currentReading - lastReading);
        // Changes of 1 degree or less are dropped and keep the baseline, so a slow turn notifies
        // once it adds up to more than 1 degree.
        if (delta <= 1) {
            return;
        }

        // Truncates the reading to whole degrees.
        direction = (int) currentReading;
        this.notifyListeners(direction);
        lastReading = currentReading;
    }

    private void notifyListeners(int orientation) {
        for (OnDirectionChangedListener listener : listeners) {
            listener.onDirectionChanged(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnDirectionChangedListener {
        void onDirectionChanged(int direction);
    }
}
