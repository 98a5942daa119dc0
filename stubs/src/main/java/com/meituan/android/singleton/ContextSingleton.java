// Stand-in for the group's singleton library (no registry serves it): the application context.
package com.meituan.android.singleton;

import android.app.Application;
import android.content.Context;

/**
 * The application context of the running process, as the platform reports it.
 */
public final class ContextSingleton {
    private ContextSingleton() {
    }

    /**
     * The current Application, null when none runs yet.
     */
    public static Context getInstance() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
