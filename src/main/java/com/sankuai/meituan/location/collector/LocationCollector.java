/*
 * Static access to the collector's shared context and its single background thread. getMyContext
 * defers to the location SDK's ContextHolder. getHandler starts a HandlerThread on its first call
 * and gives every later caller a Handler on that thread's looper.
 */
package com.sankuai.meituan.location.collector;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.meituan.android.common.locate.provider.ContextHolder;

/**
 * The location collector's shared pieces: the application context (the one the location SDK was
 * set up with) and the collector's own worker thread, started on first use.
 */
public class LocationCollector {
    /**
     * Volatile for the double-checked start in getHandler: a thread that sees a non-null value
     * sees a fully built Handler.
     */
    private static volatile Handler handler;

    public static Context getMyContext() {
        return ContextHolder.getContext();
    }

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (LocationCollector.class) {
                // Checked again under the class lock, so two first callers start only one thread.
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("LocationCollector");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }
}
