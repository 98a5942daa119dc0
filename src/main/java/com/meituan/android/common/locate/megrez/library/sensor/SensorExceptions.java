/*
 * Holds a single failure reason for the whole process: report sets it only while none is set,
 * clear (called by SensorEngine.reset) removes it, and the other methods read it. The watcher set
 * compares by identity, so releaseSensor must be given the very object that checkSensor was given.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Sensor failures the engine ran into, and who watches for them: the first reason reported is
 * kept until cleared.
 */
public class SensorExceptions {
    private static final Set<Object> watchers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static String reason;

    static synchronized void report(String why) {
        // Later reasons are dropped; e.g. after "a" and then "b", the reason stays "a".
        if (reason == null) {
            reason = why;
        }
    }

    static synchronized void clear() {
        reason = null;
    }

    public static synchronized boolean hasException() {
        return reason != null;
    }

    public static synchronized String getExceptionReason() {
        return reason;
    }

    /** Watches for failures on behalf of the given sensor, index or listener; true while none happened. */
    public static synchronized boolean checkSensor(Object sensorOrIndex) {
        if (sensorOrIndex != null) {
            watchers.add(sensorOrIndex);
        }
        return reason == null;
    }

    public static synchronized void releaseSensor(Object sensorOrIndex) {
        watchers.remove(sensorOrIndex);
    }
}
