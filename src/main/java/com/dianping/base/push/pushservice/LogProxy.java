/*
 * Forwards log messages and activity start and stop events to the recorder returned by
 * PushConfig.DeviceConfig.getRecorder(), and does nothing when that returns null.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;

public class LogProxy {

    public static void logInfo(String log) {
        // The recorder is looked up again for the call rather than kept in a local, and each
        // method below uses the same check-then-call pattern.
        if (PushConfig.DeviceConfig.getRecorder() != null) {
            PushConfig.DeviceConfig.getRecorder().logInfo(log);
        }
    }

    public static void logDebug(String log) {
        if (PushConfig.DeviceConfig.getRecorder() != null) {
            PushConfig.DeviceConfig.getRecorder().logDebug(log);
        }
    }

    public static void logTagged(String tag, String log) {
        if (PushConfig.DeviceConfig.getRecorder() != null) {
            PushConfig.DeviceConfig.getRecorder().logTagged(tag, log);
        }
    }

    public static void logError(String log) {
        if (PushConfig.DeviceConfig.getRecorder() != null) {
            PushConfig.DeviceConfig.getRecorder().logError(log);
        }
    }

    public static void onActivityStart(Activity activity) {
        if (PushConfig.DeviceConfig.getRecorder() != null) {
            PushConfig.DeviceConfig.getRecorder().onActivityStart(activity);
        }
    }

    public static void onActivityStop(Activity activity) {
        if (PushConfig.DeviceConfig.getRecorder() != null) {
            PushConfig.DeviceConfig.getRecorder().onActivityStop(activity);
        }
    }

}
