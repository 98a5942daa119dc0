/*
 * Runs posted Runnables on its own thread's looper, creating the Handler lazily on the first
 * postTask. The thread must be started before posting: HandlerThread.getLooper returns null for a
 * thread that is not alive, and otherwise waits until the looper is ready. Posting failures are
 * logged and passed to the LogProcessor callback.
 */
package com.meituan.android.common.kitefly;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.meituan.android.common.kitefly.utils.KiteLog;

class OperateThread extends HandlerThread {
    private Handler handler;
    private LogProcessor errorCallback;

    OperateThread(String name, LogProcessor callback) {
        super(name);
        errorCallback = callback;
    }

    /**
     * On any failure, including a failure to create the handler, the Runnable is dropped after the
     * error is reported.
     */
    void postTask(Runnable command) {
        try {
            if (handler == null) {
                prepareHandler();
            }
            handler.post(command);
        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "OperateThread postTask", e);
            if (errorCallback != null) {
                errorCallback.reportError(e);
            }
        }
    }

    /**
     * A null looper is reported with the thread's isAlive state. The Handler is still constructed,
     * and the exception that follows from the null looper reaches postTask's catch.
     */
    void prepareHandler() {
        Looper looper = getLooper();
        if (looper == null) {
            if (errorCallback != null) {
                errorCallback.reportError(new IllegalArgumentException("looper is null" + isAlive()));
            }
        }
        handler = new Handler(looper);
    }
}
