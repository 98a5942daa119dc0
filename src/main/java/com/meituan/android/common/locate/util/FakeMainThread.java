/*
 * The first getInstance call starts one HandlerThread and exposes its looper and a Handler bound
 * to it. post and postDelayed queue work on that thread in order. The thread is never quit here,
 * so the looper lasts for the life of the process.
 */
package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper that the location SDK uses where Android's API wants a
 * looper (listeners, timers), so its callbacks stay off the app's main thread.
 */
public class FakeMainThread {
    private static volatile FakeMainThread instance;

    private final HandlerThread thread;
    private final Handler handler;

    private FakeMainThread() {
        thread = new HandlerThread("locate-looper");
        // The thread is started before the Handler is made, because getLooper on a started
        // HandlerThread waits until its looper exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static FakeMainThread getInstance() {
        if (instance == null) {
            synchronized (FakeMainThread.class) {
                if (instance == null) {
                    instance = new FakeMainThread();
                }
            }
        }
        return instance;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean post(Runnable task) {
        // Returns Handler.post's result, which is false when the looper is exiting.
        return handler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }
}
