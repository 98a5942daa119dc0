/*
 * Takes a cross-process file lock in the background and signals waiters through a static latch.
 * acquire locates the lock file and starts a retry timer that calls FileLocker.acquire once per
 * interval until it returns a holder. On success the latch is counted down and the timer stops. If
 * the timer's timeout fires first, the latch is still counted down, so awaitLatch callers are
 * released whether or not the lock was taken.
 */
package com.sankuai.meituan.location.collector.io;

import android.content.Context;

import com.sankuai.meituan.location.collector.io.util.FileLocker;
import com.sankuai.meituan.location.collector.utils.CollectorLog;
import com.sankuai.meituan.location.collector.utils.RetryTimer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ProcessLockHolder {
    /**
     * Shared by every instance and never reset, so once it is counted down, each later awaitLatch
     * returns at once, even if a later acquire fails.
     */
    private static CountDownLatch latch = new CountDownLatch(1);

    // Waits at most five seconds for the process lock to be taken or given up.
    public static void awaitLatch() {
        try {
            latch.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            CollectorLog.log(e);
        }
    }

    private volatile FileLocker.FileLockHolder selfLock = null;
    private RetryTimer retryTimer;

    public ProcessLockHolder() {

    }

    public void acquire(Context context) {
        final File lockFile = LockFileLocator.locate(context);
        // With no lock file, no timer starts and nothing counts the latch down, so awaitLatch ends
        // only by its own wait.
        if (lockFile == null) {
            CollectorLog.log("ProcessLockHolder got lock fail:null");
            return;
        }
        retryTimer = new RetryTimer().setInterval(1000L).setTask(new Runnable() {
            @Override
            public void run() {
                selfLock = FileLocker.acquire(lockFile);
                if (selfLock != null) {
                    latch.countDown();
                    retryTimer.stop();
                    CollectorLog.log("ProcessLockHolder got self lock success");
                } else {
                    CollectorLog.log("ProcessLockHolder got self lock failed,will retry");
                }
            }
        }).setTimeoutAction(new Runnable() {
            @Override
            public void run() {
                // Counts down only if the success path has not already done so, releasing waiters
                // even though no lock was taken.
                if (latch.getCount() > 0L) {
                    //超时
                    latch.countDown();
                }
            }
        }).setTimeout(5L);
        retryTimer.start();
    }
}
