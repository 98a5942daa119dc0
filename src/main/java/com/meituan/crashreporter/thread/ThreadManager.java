/*
 * Owns one HandlerThread named "ThreadManager" and a Handler on its Looper, which together run
 * SafeRunnable tasks off the caller's thread. The setup steps must happen in order. First,
 * startThread starts the thread and sets started. Then the Handler is created, either by a direct
 * initHandler call or lazily by the next getInstance. Until ready is set, post and postRepeating
 * drop tasks without any signal. stop clears both flags and quits the looper, which brings the
 * manager back to its state before startThread.
 */
package com.meituan.crashreporter.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 线程管理
 */
public class ThreadManager {

    private static volatile ThreadManager instance;

    private HandlerThread handlerThread;
    private Handler handler;
    private volatile boolean started;
    private volatile boolean ready = false;

    private ThreadManager() {
    }

    public void startThread() {
        handlerThread = new HandlerThread("ThreadManager");
        handlerThread.start();
        started = true;
    }

    public void initHandler() {
        handler = new Handler(handlerThread.getLooper());
        ready = true;
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }

        // The Handler is built here lazily. It needs the Looper of a thread that has already
        // started, so it is created on the first getInstance after startThread.
        if (instance.started && !instance.ready) {
            instance.initHandler();
        }

        return instance;
    }

    /**
     * 投递任务到工作线程
     */
    public void post(SafeRunnable task) {
        // Tasks posted before initHandler, or after stop, are discarded rather than queued.
        if (ready && handler != null) {
            handler.post(task);
        }
    }

    /**
     * 在工作线程上周期性执行任务
     *
     * @param task   要执行的任务
     * @param delay  首次执行的延迟时间
     * @param period 间隔周期
     */
    public void postRepeating(final SafeRunnable task, long delay, final long period) {
        if (ready && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // Reschedules itself after every run, so each next run starts period ms after
                    // the end of the previous one. task is a SafeRunnable, so an exception inside
                    // it cannot break the chain.
                    handler.postDelayed(this, period);
                }
            }, delay);
        }
    }

    public void stop() {
        started = false;
        ready = false;
        handlerThread.quit();
    }
}
