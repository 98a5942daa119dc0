/*
 * create gives a factory tied to one activity and one container. show turns a verification type
 * into a handler and has it show its page there, passing each result on to the listener set with
 * setListener.
 */
package com.meituan.android.yoda.widget.tool;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.action.ActionHandler;
import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.interfaces.ActionCallback;

/**
 * Shows a verification page as a widget in the caller's own screen, in its container view
 * (the scene id), instead of the verification screen; the next type asked for replaces it there.
 */
public final class WidgetFactory {

    private final FragmentActivity activity;
    private final int container;
    /**
     * May stay null, since every forwarded callback checks it first.
     */
    private ActionCallback listener;

    private WidgetFactory(FragmentActivity activity, int container) {
        this.activity = activity;
        this.container = container;
    }

    public static WidgetFactory create(String requestCode, FragmentActivity activity, int sceneId) {
        return new WidgetFactory(activity, sceneId);
    }

    public WidgetFactory setListener(ActionCallback listener) {
        this.listener = listener;
        return this;
    }

    public void show(final String requestCode, int type, Bundle options) {
        // The action factory gives null for a type it does not know, and then nothing is shown.
        ActionHandler handler = YodaActionFactory.createFragment(type, options);
        if (handler == null || activity == null) {
            return;
        }
        // The wrapper reads the listener field only when a callback fires, so a later setListener
        // also receives results from a page already showing.
        handler.show(2, requestCode, activity, container, new ActionCallback() {
            @Override
            public void onYodaResponse(String code, String result) {
                if (listener != null) {
                    listener.onYodaResponse(code, result);
                }
            }

            @Override
            public void onCancel(String code) {
                if (listener != null) {
                    listener.onCancel(code);
                }
            }

            @Override
            public void onError(String code, com.meituan.android.yoda.retrofit.Error error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }

            @Override
            public void onReset(String code, int reset, Bundle resetOptions) {
                if (listener != null) {
                    listener.onReset(code, reset, resetOptions);
                }
            }

            @Override
            public void onNextVerify(String code, int nextVerifyId, Bundle nextOptions) {
                // The next step does not go to the listener. Its type is shown in the same
                // container with its own options, and its results reach the listener the same way.
                show(code, nextVerifyId, nextOptions);
            }
        }, null);
    }
}
