/*
 * Keeps one instance that every monitor callback writes through. log and report write straight to
 * PassportLog and never read the stored context, so they work before init.
 */
package com.meituan.passport.exception.monitor;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.PassportLog;

/**
 * Records the passport's events and the error answers of its server in the passport log.
 */
public class ExceptionMonitor {
    private static final ExceptionMonitor INSTANCE = new ExceptionMonitor();

    private Context context;

    public static void init(Context context) {
        // A null context leaves any earlier one in place. Keeping the application context means no
        // activity is held.
        if (context != null) {
            INSTANCE.context = context.getApplicationContext();
        }
    }

    public static ExceptionMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void log(String event, String detail) {
        PassportLog.log("ExceptionMonitor." + event, "event", detail);
    }

    public void report(Throwable error) {
        // An ApiException is logged by code and message, any other error by class name and
        // message, and a null error writes nothing.
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            PassportLog.log("ExceptionMonitor.report", "code " + apiException.code, apiException.getMessage());
        } else if (error != null) {
            PassportLog.log("ExceptionMonitor.report", error.getClass().getName(), error.getMessage());
        }
    }
}
