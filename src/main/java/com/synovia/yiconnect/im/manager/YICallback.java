/*
 * Hands an SDK result to a typed callback on the thread of YIConfig's handler: internalDone calls
 * internalDone0 at once when already on that thread, or posts it to that handler and returns
 * first.
 */
package com.synovia.yiconnect.im.manager;

import android.os.Handler;
import android.os.Looper;

import com.synovia.yiconnect.im.common.YIException;

/**
 * Base of the SDK's callbacks: the SDK reports through internalDone, and the subclass turns that
 * into its own done method. A result that arrives on another thread is handed to the thread of
 * YIConfig's handler (the main thread), where the app's screens read it.
 */
public abstract class YICallback<T> {

    protected abstract void internalDone0(T returnValue, YIException e);

    /**
     * Takes the result untyped, as the SDK builds it; it must be of the callback's type.
     */
    @SuppressWarnings("unchecked")
    public void internalDone(final Object returnValue, final YIException e) {
        Handler handler = YIConfig.handler;
        // With a handler set, a caller on any other thread, including one with no looper, takes
        // the post path.
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            internalDone0((T) returnValue, e);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    internalDone0((T) returnValue, e);
                }
            });
        }
    }

    /**
     * A failure carries null as the result.
     */
    public void internalDone(YIException e) {
        internalDone(null, e);
    }
}
