/*
 * Starts a SensorMonitor on a shadow orientation sensor and sends four readings. After each one it
 * reads the value stored under SensorProvider.sensor in the _sensor preferences, checking that a
 * reading is stored, cut to a whole number, only when it moves more than a threshold from the last
 * stored reading.
 */
package com.zallerex.infrastructure.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zallerex.android.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorMonitorTest {
    @Test
    public void onlyReadingsThatMoveMoreThanTheThresholdArePublished() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is initialised only if no earlier code in the process has done it, which
        // avoids a second init.
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadow.addSensor(orientation);

        new SensorMonitor(app).start();
        float[][] readings = {{45.9f}, {46.5f}, {47.1f}, {80.2f}};
        // 45.9 is stored as 45. 46.5 is only 0.6 from 45.9 and is skipped. 47.1 is 1.2 from 45.9
        // and is stored as 47, and 80.2 as 80. The threshold therefore lies between 0.6 and 1.2
        // and is measured from the last raw reading stored, not from its cut value, since 46.5 is
        // 1.5 from 45.
        String[] published = {"45", "45", "47", "80"};
        for (int i = 0; i < readings.length; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(readings[i]).build());
            assertEquals(published[i], app.getSharedPreferences("_sensor", Context.MODE_PRIVATE)
                    .getString("SensorProvider.sensor", null));
        }
    }
}
