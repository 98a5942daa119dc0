/*
 * Wraps a BackgroundWorker as a plain Runnable whose run calls the worker's runTask, so an
 * executor or thread can drive it.
 */
package com.meituan.android.yoda.util;

final class ForwardingRunnable implements Runnable {

    private final BackgroundWorker target;

    /**
     * Private, so instances come only from create.
     */
    private ForwardingRunnable(BackgroundWorker target) {
        this.target = target;
    }

    /**
     * 返回一个 {@link Runnable} 的实例，该实例会触发目标的 {@link
     * BackgroundWorker#runTask()} 方法
     */
    public static Runnable create(BackgroundWorker target) {
        return new ForwardingRunnable(target);
    }

    @Override
    public void run() {
        target.runTask();
    }
}
