/*
 * Collects the names and vendors of the device's default gravity and accelerometer sensors, plus
 * the latest light-sensor reading, into a singleton built once per process. The constructor runs
 * once through getInstance: it looks up the sensor service, records both sensors' details and
 * registers a listener on the light sensor at the fastest rate. Each light event overwrites the
 * shared static SensorData in place, and getSensorJson serializes whatever that object holds at
 * the moment it is called. Any failure during setup is swallowed, and the affected fields stay
 * null.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SensorInfo {
    /**
     * These statics are assigned only by the constructor, so they describe the single instance and
     * are shared with the inner listener.
     */
    private static SensorManager sensorManager;
    private static SensorData sensorData;
    private static SensorListener sensorListener;
    private static SensorInfo instance;

    private String accelerometerName;
    private String gravityName;
    private String accelerometerVendor;
    private String gravityVendor;

    /**
     * The first caller's context decides the result: a null context yields an instance whose
     * fields are all null, and later calls keep returning it because instance is already set.
     */
    public static SensorInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorInfo.class) {
                if(instance == null) instance = new SensorInfo(context);
            }
        }
        return instance;
    }


    private SensorInfo(Context mContext) {
        // Returning here leaves sensorData null, and Gson then serializes it as the text "null".
        if (mContext == null) return;
        try {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }

            // The gravity sensor's details go into the accelerometer* fields and the
            // accelerometer's into the gravity* fields, and the getters swap them back, so
            // getGravityName still returns the gravity sensor's name.
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (gravitySensor != null) {
                accelerometerName = gravitySensor.getName();
                accelerometerVendor = gravitySensor.getVendor();
            }

            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometerSensor != null) {
                gravityName = accelerometerSensor.getName();
                gravityVendor = accelerometerSensor.getVendor();
            }

            // SensorData must exist before the listener is registered, because every callback
            // writes straight into it.
            sensorData = new SensorData();
            sensorListener = new SensorListener();

            //请求光线传感器数据
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null && sensorListener != null) {
                sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }

        } catch (Throwable e) {
        }
    }

    public String getSensorJson() {
        try {
            // serializeNulls keeps every key before the first event arrives, e.g.
            // {"name":null,"data":null,"vendor":null}; afterwards "data" holds the event's float
            // array.
            return new GsonBuilder().serializeNulls().create().toJson(sensorData);
        } catch (Exception e) {
        }
        return "";
    }

    public String getAccelerometerName() {
        return gravityName;
    }

    public String getAccelerometerVendor() {
        return gravityVendor;
    }

    public String getGravityName() {
        return accelerometerName;
    }

    public String getGravityVendor() {
        return accelerometerVendor;
    }

    /**
     * The body is empty, so the light-sensor listener stays registered.
     */
    @Deprecated
    public void release() {
    }

    private class SensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Stores the event's own array reference; the three writes are not atomic, so a
                // reader can see values and names from different events.
                sensorData.values = event.values;
                sensorData.sensorName = event.sensor.getName();
                sensorData.sensorVendor = event.sensor.getVendor();
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    class SensorData {

        @SerializedName("name")
        public String sensorName = null;

        @SerializedName("data")
        public float[] values;

        @SerializedName("vendor")
        public String sensorVendor = null;
    }
}
