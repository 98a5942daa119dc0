/*
 * A thin entry point: create wires the network helper and a dispatch callback to the activity, and
 * startVerify passes the request code to that callback, which does the fetching and showing. One
 * instance can start several request codes with the same listener.
 */
package com.meituan.android.yoda;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.callbacks.DispatchCallback;
import com.meituan.android.yoda.network.NetworkHelper;

/**
 * Starts a verification: {@code YodaVerification.create(activity, listener).startVerify(requestCode)}
 * fetches the page data of the request code the server handed out and shows its first
 * verification type over the activity; the listener hears the outcome.
 */
public final class YodaVerification {

    /**
     * Built once in create and reused by every startVerify on this instance.
     */
    private final DispatchCallback callback;

    private YodaVerification(DispatchCallback callback) {
        this.callback = callback;
    }

    public static YodaVerification create(FragmentActivity activity, YodaResponseListener listener) {
        // Runs on every create, before the dispatcher exists, so the network helper is ready
        // before the first request.
        NetworkHelper.getInstance().init(activity);
        return new YodaVerification(DispatchCallback.create(activity, listener));
    }

    public void startVerify(String requestCode) {
        callback.startVerify(requestCode);
    }
}
