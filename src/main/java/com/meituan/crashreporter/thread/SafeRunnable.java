/*
 * Runnable base whose final run() calls execute() and sends any Throwable it throws to
 * CrashReporter.reportException instead of letting it escape.
 */
package com.meituan.crashreporter.thread;

import com.meituan.crashreporter.CrashReporter;

/**
 * 安全的runnable，添加try-catch，防止崩溃在线程里直接发出
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            CrashReporter.reportException(e, 1, "safeRun", false);
        }
    }

    /**
     * 线程中需要执行的代码
     */
    public abstract void execute();
}
