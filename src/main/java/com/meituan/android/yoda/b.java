package com.meituan.android.yoda;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.callbacks.DispatchCallback;
import com.meituan.android.yoda.network.NetworkHelper;

/**
 * Starts a verification: {@code b.a(activity, listener).b(requestCode)} fetches the page data of
 * the request code the server handed out and shows its first verification type over the
 * activity; the listener hears the outcome.
 */
public final class b {

    private final DispatchCallback callback;

    private b(DispatchCallback callback) {
        this.callback = callback;
    }

    public static b a(FragmentActivity activity, YodaResponseListener listener) {
        NetworkHelper.getInstance().init(activity);
        return new b(DispatchCallback.create(activity, listener));
    }

    public void b(String requestCode) {
        callback.startVerify(requestCode);
    }
}
