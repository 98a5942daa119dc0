/*
 * Process-wide fan-out point: one eagerly created instance keeps a list of SensorListener objects
 * and relays each callback to all of them in registration order. Listeners are only ever added,
 * and the copy-on-write list lets events be delivered from any thread while another thread adds a
 * listener.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

import java.util.concurrent.CopyOnWriteArrayList;

public class SensorDispatcher implements SensorListener {

    private static SensorDispatcher instance = new SensorDispatcher();

    /**
     * Each loop iterates over a snapshot, so a listener added during a dispatch misses that event;
     * an exception thrown by one listener stops delivery to the listeners after it.
     */
    private CopyOnWriteArrayList<SensorListener> listeners = new CopyOnWriteArrayList<>();

    public static SensorDispatcher getInstance() {
        return instance;
    }

    @Override
    public void onReady() {
        for (SensorListener listener : listeners) {
            listener.onReady();
        }
    }

    @Override
    public void onLog(String content) {
        for (SensorListener listener : listeners) {
            listener.onLog(content);
        }
    }

    @Override
    public void onStart(Location location, double correctConfidence, int correctTimes) {
        for (SensorListener listener : listeners) {
            listener.onStart(location, correctConfidence, correctTimes);
        }
    }

    @Override
    public void onStop(String module) {
        for (SensorListener listener : listeners) {
            listener.onStop(module);
        }
    }

    @Override
    public void onInertialLocation(InertialLocation location) {
        for (SensorListener listener : listeners) {
            listener.onInertialLocation(location);
        }
    }

    @Override
    public void onLocation(Location location) {
        for (SensorListener listener : listeners) {
            listener.onLocation(location);
        }
    }

    @Override
    public void onInfoLog(String content) {
        for (SensorListener listener : listeners) {
            listener.onInfoLog(content);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        for (SensorListener listener : listeners) {
            listener.onErrorCode(errorCode);
        }
    }

    /**
     * The same object may be added more than once and is then called once per registration.
     */
    public void addListener(SensorListener listener) {
        this.listeners.add(listener);
    }

}
