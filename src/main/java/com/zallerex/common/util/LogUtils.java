/*
 * Static helpers that forward a message to Timber at error, debug, info or warn priority, with
 * logMessage also using info. logCallerInvoked reads its own stack trace and passes the caller's
 * frame to logInvoked, which logs it at debug priority with " Invoked" appended.
 */
package com.zallerex.common.util;

public class LogUtils {
    public static void logError(String format) {
        timber.log.Timber.e(format);
    }

    public static void logDebug(String format) {
        timber.log.Timber.d(format);
    }

    public static void logInfo(String format) {
        timber.log.Timber.i(format);
    }

    public static void logWarn(String format) {
        timber.log.Timber.w(format);
    }

    public static void logMessage(String format) {
        timber.log.Timber.i(format);
    }

    /**
     * Logs the frame at index 1 of the stack trace, which is the method that called this one.
     */
    public static void logCallerInvoked() {
        Throwable ex = new Throwable();
        String msg = "";
        StackTraceElement[] ste = ex.getStackTrace();
        // An empty or one-frame trace leaves msg empty, so only " Invoked" is logged.
        if (ste != null && ste.length > 1) {
            msg += ste[1];
        }

        logInvoked(msg);
    }

    private static void logInvoked(String msg) {
        logDebug(msg + " Invoked");
    }
}
