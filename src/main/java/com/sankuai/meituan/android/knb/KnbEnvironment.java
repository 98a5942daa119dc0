/*
 * Process-wide singleton that holds the Application and offers three places to run work: a thread
 * pool, a single IO thread backed by a HandlerThread, and the main looper. The pool and the IO
 * thread are built once, in the constructor, on the first getInstance call. The Application stays
 * null until init receives a non-null context. Callers pick where work runs by choosing a method,
 * and each post or execute call reports whether the task was accepted.
 */
package com.sankuai.meituan.android.knb;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.android.jarvis.ExecutorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * KNB单例环境，持有Application、工作线程池、IO线程和主线程的任务投递
 */
public final class KnbEnvironment {

    /**
     * Holder idiom: the instance is built when this nested class is first loaded, that is on the
     * first getInstance call, and class loading makes that step happen once and be thread-safe.
     */
    private static class InstanceHolder {
        static final KnbEnvironment instance = new KnbEnvironment(); //单例
    }

    public static KnbEnvironment getInstance() {
        return InstanceHolder.instance;
    }

    private final ExecutorService executor;
    private final Handler ioHandler;
    /**
     * volatile so that a context set by init on one thread is visible to the others; it is null
     * until init runs.
     */
    private volatile Application applicationContext;

    private KnbEnvironment() {
        // The pool gets 1 and twice the processor count as its thread bounds (8 on a 4-core
        // device) and a 60-second idle keep-alive; the SynchronousQueue holds no tasks, so each
        // task needs an idle or newly started thread.
        this.executor = ExecutorFactory.newExecutor("knb-thread", 1, Runtime.getRuntime().availableProcessors() * 2, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    // Numbering starts at 1, so threads are named knb-thread1, knb-thread2 and so
                    // on.
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread th = new Thread(runnable, "knb-thread" + counter.getAndIncrement());
                        th.setPriority(Thread.NORM_PRIORITY);
                        return th;
                    }
                });
        // The thread must be started before getLooper is called, otherwise it has no looper to
        // return; tasks posted to it run one at a time, in order.
        HandlerThread th = new HandlerThread("knb-threadio");
        th.start();
        this.ioHandler = new Handler(th.getLooper());
    }

    public Context getContext() {
        return applicationContext;
    }

    /**
     * Only the first non-null context is kept and later calls are ignored; a context that is not
     * an Application is reduced to its application context.
     */
    public void init(Context context) {
        if (this.applicationContext == null && context != null) {
            if (context instanceof Application) {
                applicationContext = (Application) context;
            } else {
                applicationContext = (Application) context.getApplicationContext();
            }
        }
    }

    public boolean postToMain(Runnable runnable) {
        return postToMainDelayed(runnable, 0);
    }

    public boolean postToMainDelayed(Runnable runnable, long delay) {
        // A Handler is built on the main looper for each call, so this can be called from any
        // thread; delay is in milliseconds.
        return new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    /**
     * Returns false instead of throwing when the pool refuses the task or fails to accept it.
     */
    public boolean execute(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Throwable ex) {
            //ignore ex
            return false;
        }
        return true;
    }

    public boolean postToIO(Runnable runnable) {
        return ioHandler.postDelayed(runnable, 0);
    }

    public boolean postToIODelayed(Runnable runnable, long delay) {
        return ioHandler.postDelayed(runnable, delay);
    }
}
