/*
 * Wraps a SensorEngine that drives the native inertial engine, plus a GPS engine, behind one
 * process-wide instance. init creates that instance once, and its constructor builds the
 * SensorEngine and initialises GpsEngine with the same context and looper; getInstance returns
 * null until init has run. start, stop and reset pass a timestamp in seconds from the
 * boot-relative clock down to the SensorEngine. getLocation reads the fix back through NativeStub,
 * and uses GpsEngine's fix until the sensor engine is initialised.
 */
package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.SensorEngine;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

/**
 * 定位引擎的封装
 */

public class LocateEngine {

    private SensorEngine sensorEngine;
    private static LocateEngine instance;

    /**
     * Later calls are ignored, so the context and looper of the first call stay in use.
     */
    public static void init(Context context, Looper looper) {
        if (instance == null) {
            instance = new LocateEngine(context, looper);
        }
    }

    public static LocateEngine getInstance() {
        return instance;
    }

    public LocateEngine(Context context, Looper looper) {
        this.sensorEngine = new SensorEngine(context, looper);
        com.meituan.android.common.locate.megrez.library.gps.GpsEngine.init(context, looper);
    }

    /**
     * Gates every NativeStub call; while disabled they return false, -1 or null instead of
     * reaching native code.
     */
    public static void setNativeEnabled(boolean enabled) {
        NativeStub.setEnabled(enabled);
    }

    public boolean resetEngine() {
        return resetEngineAt(currentElapsedSeconds());
    }

    public boolean start(Location location, double init_course, double accuracy, double speed) {
        return start(location.getLatitude(), location.getLongitude(), location.getAltitude(), init_course, accuracy, speed);
    }

    public boolean start(double lat, double lng, double height, double heading, double accuracy, double speed) {
        MegrezLog.log("Enginestartlat" + lat + "lng" + lng + "heading" + heading + "speed" + speed);
        return sensorEngine.start(currentElapsedSeconds(), new InertialLocation(lat, lng, height, accuracy, heading, speed));
    }

    public void stop() {
        sensorEngine.stop(currentElapsedSeconds());
    }

    /**
     * Unlike the other start overloads, the timestamp here comes from the caller rather than the
     * elapsed-time clock.
     */
    public synchronized boolean start(double time2Unix, Location location, double rad, double bias, double speed) {
        return sensorEngine.start(time2Unix, new InertialLocation(location, rad, bias, speed));
    }

    /**
     * Before the sensor engine is initialised the GPS engine's location is returned directly;
     * afterwards a failed native read yields null, even though exception flags and height were
     * filled in first.
     */
    public InertialLocation getLocation() {
        if (!sensorEngine.isInitialized()) {
            return com.meituan.android.common.locate.megrez.library.gps.GpsEngine.getInstance().getLocation();
        }
        InertialLocation inertialLocation = new InertialLocation();
        boolean isOk = NativeStub.getLocation(inertialLocation);
        if (!isOk) {
            MegrezLog.log("EnginegetLocation NOT OK!");
        }
        if (com.meituan.android.common.locate.megrez.library.sensor.SensorExceptions.hasException()) {
            inertialLocation.setExceptionHappend(true);
            inertialLocation.setExceptionReason(com.meituan.android.common.locate.megrez.library.sensor.SensorExceptions.getExceptionReason());
        }
        // A height of exactly 0 is treated as unset and replaced with the altitude sensor reading.
        if (inertialLocation.getHeight() == 0) {
            inertialLocation.setHeight(com.meituan.android.common.locate.megrez.library.sensor.AltitudeSensor.getAltitude());
        }
        return isOk ? inertialLocation : null;
    }

    /**
     * 定位引擎是否已开始工作
     */
    public boolean isEngineStarted() {
        return sensorEngine.isStarted();
    }

    /**
     * 定位引擎是否正在算位置
     */
    public boolean isEngineRunning() {
        return sensorEngine.isRunning();
    }

    /**
     * 传感器是否完好
     */
    public boolean isHardwareSupported() {
        return sensorEngine.isSupported();
    }

    public boolean resetEngineAt(double time2Unix) {
        return sensorEngine.reset(currentElapsedSeconds());
    }


    /**
     * Seconds since boot as a fraction, e.g. 12345 ms gives 12.345.
     */
    private static double currentElapsedSeconds() {
        return SystemClock.elapsedRealtime() / 1e3;
    }
}
