/*
 * Checks the two refusals of SensorAPI.init, which come in order. With no accelerometer, gyroscope
 * or magnetometer it throws UnsupportedHardwareException. Once all three sensors exist but the
 * native library is marked not ready, it throws SoNotReadyException carrying the reason given to
 * setSoReady. Neither attempt leaves the engine initialized.
 */
package com.meituan.android.common.locate.megrez.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorAPITest {

    @Test
    public void engineNeedsTheMotionSensorsAndThenItsNativeLibrary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            SensorAPI.init(context, Looper.getMainLooper());
            fail("a device without motion sensors is refused");
        } catch (SensorAPI.UnsupportedHardwareException expected) {
            // no accelerometer, gyroscope or magnetometer here
        }

        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Adds the three motion sensor types, so the hardware check no longer stops init and the
        // library check is reached.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // The reason passed here comes back as the exception's message.
        SensorAPI.setSoReady(false, "megrez library not loaded");
        try {
            SensorAPI.init(context, Looper.getMainLooper());
            fail("the engine can't start without its native library");
        } catch (SensorAPI.SoNotReadyException expected) {
            assertEquals("megrez library not loaded", expected.getMessage());
        }
        assertFalse(SensorAPI.isInitialized());
    }
}
