/*
 * Feeds a shadow orientation sensor three readings 0.8 degrees apart and checks which whole-degree
 * headings reach a DirectionManager listener.
 */
package com.zallerex.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The compass heading handed to the listeners while they listen. */
@RunWith(RobolectricTestRunner.class)
public class DirectionManagerTest {

    @Test
    public void aSlowTurnIsHandedOnOnceItAddsUpToMoreThanADegree() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager shadow = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Registering an orientation sensor with the shadow manager gives DirectionManager a
        // sensor to listen to.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadow.addSensor(orientation);
        final List<Integer> directions = new ArrayList<>();
        // The manager and its listener are set up before any event is sent, because readings sent
        // earlier would reach no one.
        new DirectionManager(app).addListener(new DirectionManager.OnDirectionChangedListener() {
            @Override
            public void onDirectionChanged(int direction) {
                directions.add(direction);
            }
        });

        // 30 is handed on first. 30.8 is only 0.8 from it and is held back. 31.6 is 1.6 from 30,
        // more than a degree, and arrives as 31, so the heading is cut to a whole number rather
        // than rounded (rounding would give 32).
        for (float reading : new float[]{30f, 30.8f, 31.6f}) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[]{reading}).build());
        }

        assertEquals(Arrays.asList(30, 31), directions);
    }
}
