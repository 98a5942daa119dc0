/*
 * Detects slow main-thread message dispatch. A lazily created singleton starts a background
 * HandlerThread, and it installs its own Printer only when the main Looper has no message logger.
 * Each line starting with ">>>>> Dispatching" schedules a check runnable 4950 ms later, and any
 * other line cancels it. If a dispatch runs past that delay, the runnable fires on the check
 * thread and calls the callback set through setCallback. With no callback set, a timeout does
 * nothing.
 */
package com.meituan.android.common.kitefly;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import java.lang.reflect.Field;

public class LooperMonitor {

    private HandlerThread checkThread = new HandlerThread("log");
    Handler checkHandler;
    Runnable checkRunnable;
    private Printer printer;
    CheckCallback callback;

    private LooperMonitor(){
        initMonitor();
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the monitor is
     * created lazily and just once under class-loading rules.
     */
    private static class InstanceHolder {
        private static final LooperMonitor instance = new LooperMonitor();
    }

    public static LooperMonitor getInstance(){
        return InstanceHolder.instance;
    }

    private void initMonitor() {
        try {
            checkThread = new HandlerThread("kitefly_check");
            checkThread.start();
            checkHandler = new Handler(checkThread.getLooper());
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onSlowDispatch();
                        }
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            };
            // only install our printer when the main looper has no logger yet
            Printer originPrinter = (Printer) getPrivateField(Looper.getMainLooper(), "mLogging");
            // getPrivateField also returns null when the reflective read fails, so in that case
            // the printer is installed as well.
            if (originPrinter == null) {
                printer = new LooperPrinter();
                Looper.getMainLooper().setMessageLogging(printer);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    interface CheckCallback {
        void onSlowDispatch();
    }

    class LooperPrinter implements Printer {
        @Override
        public void println(String logInfo) {
            try {
                // The main Looper logs a line starting ">>>>> Dispatching" before each message and
                // another line after it, so each message both schedules and cancels the check.
                if (logInfo.startsWith(">>>>> Dispatching")) {
                    //mainThreadHandler start timeout check
                    checkHandler.postDelayed(checkRunnable, 4950);
                } else {
                    // mainThreadHandler has finished ,remove the task
                    checkHandler.removeCallbacks(checkRunnable);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    /**
     * Reads a field declared on the object's runtime class itself, not on its superclasses. Any
     * failure prints the error and returns null, and the cast to T is unchecked.
     */
    private static <T> T getPrivateField(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;

        }
    }
}
