/*
 * Keyed by sensor type; register replaces an entry, so a new SensorEngine starts the counts for
 * its sensors again at 0. countSample ignores types that were never registered.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.model.SensorInfo;

/**
 * The sensors the engine looked for, by sensor type, and the samples each gave.
 */
public class SensorRegistry {
    private static final SparseArray<SensorInfo> infos = new SparseArray<>();

    static synchronized void register(int type, Sensor sensor) {
        infos.put(type, sensor == null
                ? new SensorInfo(type, null, null, false)
                : new SensorInfo(type, sensor.getName(), sensor.getVendor(), true));
    }

    static synchronized void countSample(int type) {
        SensorInfo info = infos.get(type);
        if (info != null) {
            info.sampleCount++;
        }
    }

    /** A copy, so the caller can read it while the engine goes on counting. */
    public static synchronized SparseArray<SensorInfo> getSensorInfos() {
        // Later register calls do not change a copy already returned.
        return infos.clone();
    }
}
