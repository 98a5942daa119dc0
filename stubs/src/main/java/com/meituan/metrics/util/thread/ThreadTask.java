// Stand-in for the metrics SDK's threads (com.meituan.metrics.util.thread): a task of its worker.
package com.meituan.metrics.util.thread;

public abstract class ThreadTask implements Runnable {
    public abstract void runTask();

    @Override
    public void run() {
        runTask();
    }
}
