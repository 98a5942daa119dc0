/*
 * Holds one Handler bound to the main looper, created when the class loads and shared by every
 * caller for posting work to the UI thread.
 */
package com.zallerex.mobikeapp.car.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler getMainHandler() {
        return mainHandler;
    }
}
