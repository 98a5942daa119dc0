/*
 * Calls go in order: reset initialises or reinitialises the native engine, start sets the location
 * and registers the listeners, and stop ends it. Events arrive on the given looper (the main one
 * when null) and are packed three values per sample into data, with the sensor type in labels; a
 * full batch or stop sends them on. The constructor also records in SensorRegistry which sensors
 * the device has.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

/**
 * Feeds the device's motion sensors to the native engine: accelerometer, gyroscope and
 * magnetometer are required, the barometer is read for altitude where present. Samples are sent
 * in batches; times are seconds of elapsed real time.
 */
public class SensorEngine implements SensorEventListener {
    private static final int[] REQUIRED = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD};
    private static final int BATCH = 50;
    /**
     * 20000 µs asks for a 20 ms period, about 50 samples per second per sensor; with three sensors
     * a 50-sample batch fills roughly three times a second.
     */
    private static final int SAMPLE_PERIOD_US = 20000;

    private final SensorManager sensorManager;
    private final Handler handler;
    /**
     * Three values (x, y, z) per sample, so sample i occupies indexes 3i to 3i+2.
     */
    private final double[] data = new double[BATCH * 3];
    private final int[] labels = new int[BATCH];
    private int count;
    private boolean initialized;
    private boolean started;
    private volatile boolean running;

    public SensorEngine(Context context, Looper looper) {
        sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        for (int type : REQUIRED) {
            SensorRegistry.register(type, sensor(type));
        }
        SensorRegistry.register(Sensor.TYPE_PRESSURE, sensor(Sensor.TYPE_PRESSURE));
    }

    private Sensor sensor(int type) {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type);
    }

    /** Whether the device has every sensor the engine needs. */
    public boolean isSupported() {
        for (int type : REQUIRED) {
            if (sensor(type) == null) {
                return false;
            }
        }
        return true;
    }

    /** (Re)initialises the native engine at the given time; false when it can't run. */
    public synchronized boolean reset(double time) {
        if (initialized) {
            // Once initialised, later calls reinitialise; if one fails, the flag drops and the
            // next reset goes back to initEngine.
            initialized = NativeStub.resetEngine(time);
        } else {
            initialized = NativeStub.initEngine(time, 0, new int[]{1, 1, 1}, new double[0]);
        }
        SensorExceptions.clear();
        return initialized;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Sets the start location and listens to the sensors; false when not initialised or the location is refused. */
    public synchronized boolean start(double time, InertialLocation location) {
        // The location is set on every call, even when listening has already started, so a repeat
        // start only moves the start point.
        if (!initialized || sensorManager == null || !NativeStub.setLocation(time, location)) {
            return false;
        }
        if (!started) {
            for (int type : REQUIRED) {
                sensorManager.registerListener(this, sensor(type), SAMPLE_PERIOD_US, handler);
            }
            Sensor pressure = sensor(Sensor.TYPE_PRESSURE);
            if (pressure != null) {
                sensorManager.registerListener(this, pressure, SensorManager.SENSOR_DELAY_NORMAL, handler);
            }
            started = true;
        }
        return true;
    }

    public synchronized void stop(double time) {
        if (!started) {
            return;
        }
        // Samples buffered before unregistering are flushed, so a partial batch is not lost.
        sensorManager.unregisterListener(this);
        flush();
        started = false;
        running = false;
        MegrezLog.log("SensorEngine stop at " + time);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Whether samples are coming in since the start. */
    public boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        SensorRegistry.countSample(type);
        if (type == Sensor.TYPE_PRESSURE) {
            AltitudeSensor.onPressure(event.values[0]);
            return;
        }
        // The barometer returns above, so running turns true only with a motion-sensor sample.
        running = true;
        data[count * 3] = event.values[0];
        data[count * 3 + 1] = event.values[1];
        data[count * 3 + 2] = event.values[2];
        labels[count] = type;
        count++;
        // Example: the 50th sample brings count to BATCH and sends all 50; count then restarts at
        // 0.
        if (count == BATCH) {
            flush();
        }
    }

    private void flush() {
        if (count == 0) {
            return;
        }
        // One timestamp, in seconds of elapsed real time at the flush, goes with the whole batch;
        // e.g. 123456 ms gives 123.456.
        Object[] times = {SystemClock.elapsedRealtime() / 1e3};
        if (!NativeStub.sendInertialData(data, labels, times, count)) {
            SensorExceptions.report("native engine refused the sensor data");
        }
        // The count is reset even when the native engine refuses the data, so a refused batch is
        // dropped and only reported.
        count = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the first report survives in SensorExceptions, until the next reset clears it.
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            SensorExceptions.report(sensor.getName() + " unreliable");
        }
    }
}
