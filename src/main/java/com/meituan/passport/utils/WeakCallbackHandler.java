/*
 * Forwards each message to a Handler.Callback that is held only weakly, so queued or delayed
 * messages do not keep the callback alive. Once the callback is collected, messages are dropped.
 */
package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.RestrictTo;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WeakCallbackHandler extends Handler {

    private WeakReference<Callback> callbackRef;

    public static Handler createWeakHandler(Callback callback) {
        return new WeakCallbackHandler(callback);
    }

    /**
     * The implicit no-argument Handler constructor binds to the looper of the thread that creates
     * this handler.
     */
    private WeakCallbackHandler(Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
