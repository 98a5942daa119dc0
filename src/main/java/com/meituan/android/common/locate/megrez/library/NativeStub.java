/*
 * Thin Java front for the native inertial engine: each public method first checks the static
 * enabled flag and, when it is off, returns false, -1 or null without calling native code. The
 * flag is set through LocateEngine.setNativeEnabled, which SensorAPI.setSoReady calls. Only
 * getVersion and getRotatedSensorData catch Throwable themselves; the other methods let errors
 * such as UnsatisfiedLinkError reach their callers.
 */
package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.RotatedSensorData;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

public class NativeStub {

    /**
     * Static and shared by all callers; false until setEnabled(true) runs.
     */
    private static boolean enabled;

    NativeStub() {
    }

    static void setEnabled(boolean enabled) {
        NativeStub.enabled = enabled;
    }

    private static native void nativeInitNative();

    private static native boolean nativeInitialEngine(double timeToUnix, double biasToUnix,
            int[] maskForEnable, double[] smoothing);

    private static native boolean nativeResetEngine(double timeToUnix);

    private static native boolean nativeSetLocation(double timeToUnix, InertialLocation location);

    private static native double nativeGetDistance();

    private static native void nativeDestroy();

    private static native boolean nativeSendInertialData(double[] data, int[] labels,
            Object[] ptField, int length);

    private static native boolean nativeGetLocation(InertialLocation location);

    private static native int nativeGetVersion();

    private static native boolean nativeGetRotatedSensorDataTest(RotatedSensorData data);

    public static boolean initEngine(double time2Unix, double bias, int[] maskForEnable,
            double[] smoothing) {
        if (!enabled) {
            return false;
        }

        // The native init step runs on every initEngine call, before the engine parameters are
        // passed.
        nativeInitNative();
        return nativeInitialEngine(time2Unix, bias, maskForEnable, smoothing);
    }

    public static boolean resetEngine(double time2Unix) {
        if (!enabled) {
            return false;
        }
        return nativeResetEngine(time2Unix);
    }

    public static boolean setLocation(double time2Unix, InertialLocation location) {
        if (!enabled) {
            return false;
        }
        return nativeSetLocation(time2Unix, location);
    }

    public static boolean sendInertialData(double[] data, int[] labels, Object[] ptField,
            int length) {
        if (!enabled) {
            return false;
        }
        return nativeSendInertialData(data, labels, ptField, length);
    }

    /**
     * Callers pass an empty object and read the result from it afterwards, as
     * LocateEngine.getLocation does; the boolean only reports success.
     */
    public static boolean getLocation(InertialLocation result) {
        if (!enabled) {
            return false;
        }
        return nativeGetLocation(result);
    }

    /**
     * -1 covers both the disabled case and any Throwable from the native call, so callers cannot
     * tell them apart.
     */
    public static int getVersion() {
        if (!enabled) {
            return -1;
        }
        try {
            return nativeGetVersion();
        } catch (Throwable e) {
            return -1;
        }
    }

    public static RotatedSensorData getRotatedSensorData() {
        if (!enabled) {
            return null;
        }

        // A fresh object per call; null comes back when disabled, when the native call reports
        // false, or when it throws.
        RotatedSensorData data = new RotatedSensorData();
        try {
            boolean result = nativeGetRotatedSensorDataTest(data);
            if (!result) {
                MegrezLog.log("getRotatedSensorDataTest null");
                return null;
            }
            return data;
        } catch (Throwable e) {
            return null;
        }
    }
}
