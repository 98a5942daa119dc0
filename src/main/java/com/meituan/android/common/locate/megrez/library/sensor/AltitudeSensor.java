/*
 * SensorEngine writes the value on each barometer event and any thread may read it; volatile makes
 * a new reading visible at once.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.SensorManager;

/**
 * The altitude from the barometer, in metres over the standard atmosphere; -1000 until a
 * pressure reading came in.
 */
public class AltitudeSensor {
    public static final float UNKNOWN = -1000.0F;

    private static volatile float altitude = UNKNOWN;

    static void onPressure(float hectoPascal) {
        // The reference is standard sea-level pressure, 1013.25 hPa: a reading of 1013.25 gives 0
        // m, and lower pressure gives a positive height.
        altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, hectoPascal);
    }

    static void reset() {
        altitude = UNKNOWN;
    }

    public static float getAltitude() {
        return altitude;
    }
}
