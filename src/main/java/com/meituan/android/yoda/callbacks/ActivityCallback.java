/*
 * Shared base for the verification callbacks. It keeps the hosting activity only through a weak
 * reference and the application context, adapts a plain YodaResponseListener into an
 * ActionCallback, and fetches the final response from the notify URL. Subclasses send their own
 * verification request through NetworkHelper, then call sendRequest and report the outcome to the
 * listener field.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.lang.ref.WeakReference;

/**
 *  该基类用于与活动的activity交互，只以弱引用持有activity
 */
abstract class ActivityCallback {

    private WeakReference<FragmentActivity> activityRef = null;
    ActionCallback listener;
    private Context context;

    /**
     * A null activity leaves activityRef null, so getActivity returns null for the whole life of
     * the callback.
     */
    protected ActivityCallback(FragmentActivity context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            activityRef = new WeakReference<>(context);
        }
    }

    protected FragmentActivity getActivity() {
        // Returns null when the activity has been collected or KeyboardUtils rejects it, so every
        // caller has to handle null.
        return activityRef != null && !KeyboardUtils.isActivityInvalid(activityRef.get()) ? activityRef.get() : null;
    }

    ActionCallback wrapListener(final YodaResponseListener listener) {
        // A null listener passes through as null and an ActionCallback is returned as is; any
        // other listener is wrapped in an adapter.
        if (listener == null || listener instanceof ActionCallback) {
            return (ActionCallback) listener;
        } else {
            return new ActionCallback() {
                @Override
                public void onYodaResponse(String requestCode, String result) {
                    listener.onYodaResponse(requestCode, result);
                }

                @Override
                public void onCancel(String requestCode) {
                    listener.onCancel(requestCode);
                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    listener.onError(requestCode, error);
                }

                // The adapter drops reset and next-verify events, because a plain
                // YodaResponseListener has no methods for them.
                @Override
                public void onReset(String requestCode, int reset, Bundle options) {
                    // do nothing.
                }

                @Override
                public void onNextVerify(String requestCode, int nextVerifyId, Bundle options) {
                    // do nothing.
                }
            };
        }
    }

    /**
     * 获取最终的结果
     */
    protected void sendRequest(final String request_code, final ResultCallback<ResponseBody> callback) {
        // DispatchCallback stores a URL sent by the server here; when none is set, the default URL
        // at index 0 is used.
        String notifyUrl = PluginManager.getInstance().getNotifyUrl();
        if (TextUtils.isEmpty(notifyUrl)) {
            notifyUrl = PluginManager.getInstance().getDefaultUrl(0);
        }
        NetworkHelper.getInstance().downloadResponse(request_code, notifyUrl, callback);
    }

    /**
     *  默认不做处理，由子类覆盖
     */
    public void onVerifyResult(String requestCode, String result) {

    }
}
