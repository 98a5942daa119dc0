/*
 * Each execute call makes a Handler on the SDK looper and queues the work on the single background
 * executor. From there it posts either onPostExecute with the result or onFailure with the thrown
 * error back to the looper thread. Tasks therefore run one after another along with other executor
 * work, and the callbacks run on the looper thread, not on the caller's thread.
 */
package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A background job of the location SDK: doInBackground runs on the SDK's executor, then
 * onPostExecute (or onFailure when it threw) runs on the SDK's looper thread.
 */
public abstract class LocateAsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
        LogUtils.d(getClass().getName() + " done");
    }

    protected void onFailure(Throwable e) {
        LogUtils.log(getClass(), e);
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // Created on the calling thread before anything is submitted, which also starts the looper
        // thread on first use.
        final Handler callback = new Handler(looper());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Catching Throwable routes every error, Errors included, to onFailure instead of
                // letting it escape into the executor.
                try {
                    final Result result = doInBackground(params);
                    // result is final so that the posted callback sees the value computed on the
                    // worker thread.
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (final Throwable e) {
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static Looper looper() {
        return FakeMainThread.getInstance().getLooper();
    }
}
