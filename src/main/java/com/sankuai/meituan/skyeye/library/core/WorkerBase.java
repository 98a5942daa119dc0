/*
 * Holds one lazily created Worker that runs posted tasks on a single background HandlerThread.
 * getInstance starts the worker only after its ready flag is set, and post drops tasks while no
 * handler exists.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.os.Handler;
import android.os.HandlerThread;

abstract class WorkerBase {


    private static volatile Worker worker;

    protected final static class Worker extends WorkerBase {
        private HandlerThread thread;
        private Handler handler;
        public boolean ready = false;
        public volatile boolean started = false;

        private Worker() {

        }

        /**
         * Creates and starts the thread if it does not exist yet, then binds handler to its looper.
         */
        public void start() {
            if (thread == null) {
                thread = new HandlerThread("Worker");
                thread.start();
            }
            // The thread is created once, but each start call binds a new Handler to its looper;
            // getLooper blocks until that looper is ready.
            handler = new Handler(thread.getLooper());
            started = true;
        }

        public void post(Runnable r) {
            if (handler != null) {
                handler.post(r);
            }
        }
    }
    static Worker getInstance() {
        if (worker == null) {
            synchronized (WorkerBase.class) {
                if (worker == null) {
                    worker = new Worker();
                }
            }
        }

        // Starting happens on the first getInstance call made after ready becomes true; until then
        // the worker is returned unstarted.
        if (!worker.started && worker.ready) {
            worker.start();
        }

        return worker;
    }

}
