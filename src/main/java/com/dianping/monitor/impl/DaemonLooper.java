/*
 * Runs one background thread named daemon with its own Android Looper, so callers get a message
 * queue off the main thread. start blocks until the thread publishes that looper through a holder;
 * stop quits and joins it and clears both fields so a later start builds a new thread.
 */
package com.dianping.monitor.impl;

import android.os.Looper;

/**
 * Message loop on a daemon thread
 */
class DaemonLooper {
    private static Looper looper;
    private static Thread thread;
    private static volatile boolean stopped;

    synchronized public static void start() {
        if (thread == null) {
            final BlockingHolder<Looper> holder = new BlockingHolder<>();
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper daemonLooper = Looper.myLooper();
                    holder.put(daemonLooper);
                    // Calling loop again after an exception keeps one failing message from ending
                    // the thread; loop returns after quit, and stopped, which stop sets first,
                    // then ends the while.
                    while (!stopped) {
                        try {
                            Looper.loop();
                        } catch (Exception e) {
                            // keep looping until stopped
                        }
                    }
                }
            }, "daemon");
            stopped = false;
            thread.start();
            try {
                // wait for the daemon thread to publish its looper
                looper = holder.take();
            } catch (InterruptedException e) {
            }
        }
    }

    synchronized public static void stop() {
        stopped = true;
        if (thread != null && looper != null) {
            looper.quit();
            try {
                thread.join();
            } catch (Exception e) {
            }
            thread = null;
            looper = null;
        }
    }

    public static Looper currentLooper() {
        if (looper == null) {
            start();
        }
        // If start was interrupted before the looper arrived, looper stays null and callers get
        // the main looper.
        return looper == null ? Looper.getMainLooper() : looper;
    }
}
