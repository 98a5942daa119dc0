// Stand-in for Google Play services base, which is served only with AndroidX (clashing with the support libraries here): a client that connects at once.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result worked out on a worker thread; the callback gets it on the main thread, or at once if
 * it is already there.
 */
public abstract class PendingResult<R extends Result> {

    public interface Work<R extends Result> {
        R run();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public static <R extends Result> PendingResult<R> start(final Work<R> work) {
        final PendingResult<R> pending = new PendingResult<R>() {
        };
        new Thread("gms-pending-result") {
            @Override
            public void run() {
                final R r = work.run();
                pending.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.deliver(r);
                    }
                });
            }
        }.start();
        return pending;
    }

    private synchronized void deliver(R r) {
        result = r;
        if (callback != null) {
            callback.onResult(r);
        }
    }

    public synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (result != null && callback != null) {
            callback.onResult(result);
        }
    }

    public synchronized boolean isDone() {
        return result != null;
    }
}
