/*
 * Entry point of a verification. startVerify fetches the verification info for a token, caches it
 * with the listener under that token, and opens the first verification method offered. Types 1, 71
 * and 103 go to action fragments; other types open the confirm activity when the launch mode is 0
 * and a widget otherwise. Every failure path ends in onError on the listener with the token. An
 * optional EventListener receives 0 when the request starts and 1 when it ends.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.config.launch.LaunchConfig;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.tool.WidgetFactory;

public final class DispatchCallback extends ActivityCallback {

    private static final String TAG = "f";

    private String token;
    private int mode = 0;
    private int sceneId = -1;
    private EventListener<Integer> eventListener;

    private DispatchCallback(FragmentActivity context, YodaResponseListener listener) {
        super(context);
        this.listener = wrapListener(listener);
    }

    public static DispatchCallback create(FragmentActivity context, YodaResponseListener listener) {
        return new DispatchCallback(context, listener);
    }

    public void startVerify(final String token) {
        // These launch settings are read once per call and are used by every dispatch that follows
        // from it.
        this.token = token;
        mode = LaunchConfig.getInstance().getMode();
        sceneId = LaunchConfig.getInstance().getSceneId();
        eventListener = LaunchConfig.getInstance().getEventListener();

        if (eventListener != null) {
            eventListener.onEvent(0);
        }

        NetworkHelper.getInstance().fetchResult(token, new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, YodaResult result) {
                if (eventListener != null) {
                    eventListener.onEvent(1);
                }

                // A missing activity ends the flow before the result is read.
                if (getActivity() == null) {
                    com.meituan.android.yoda.retrofit.Error error = DisplayUtils.getActivityError();
                    DisplayUtils.showMessage(getActivity(), error.message);
                    notifyError(error);
                    return;
                } else if (result.status == 1 && result.data != null) {
                    // A false return falls through to the generic data error and report below. So
                    // does a reply with neither usable data nor an error attached.
                    if (handleResult(result)) {
                        return;
                    }
                } else if (result.error != null) {
                    DisplayUtils.showMessage(getActivity(), result.error.message);
                    notifyError(result.error);
                    return;
                }

                com.meituan.android.yoda.retrofit.Error error = DisplayUtils.getDataError();
                DisplayUtils.showMessage(getActivity(), error.message);
                notifyError(error);
                ClickLogger.ErrorReporter.getInstance().reportError(error, DispatchCallback.this, 100, result.toString());
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                if (eventListener != null) {
                    eventListener.onEvent(1);
                }
                // Network failures get a fixed localized message; other errors show the server's
                // message.
                if (ConfigChecker.isNetworkError(error)) {
                    DisplayUtils.showMessageRes(getActivity(), R.string.yoda_error_net);
                } else {
                    DisplayUtils.showMessage(getActivity(), error.message);
                }
                notifyError(error);
            }
        });
    }

    private boolean handleResult(YodaResult result) {
        ResultHolder resultHolder = new ResultHolder();
        resultHolder.listener = listener;
        resultHolder.result = result;
        // Cached under the token before any dispatch. This method removes the entry again only
        // when dispatching throws.
        DataCache.put(token, resultHolder);

        if (result.data != null) {
            // A non-empty notifyUrl from the server replaces the URL that sendRequest uses later.
            if (result.data.containsKey("notifyUrl")) {
                String notifyUrl = (String) result.data.get("notifyUrl");
                if (!TextUtils.isEmpty(notifyUrl)) {
                    PluginManager.getInstance().setNotifyUrl(notifyUrl);
                }
            }

            if (result.data.containsKey("isJumpToI")) {
                Boolean isJumpToI = (Boolean) result.data.get("isJumpToI");
                if (isJumpToI != null && isJumpToI) {
                    // This dispatch returns, so no verification type below is dispatched.
                    dispatchType(2147483644);
                    return true;
                }
            }
        }

        // With no groups at all, the fixed type 2147483644 is dispatched, the same as when
        // isJumpToI is true.
        if (resultHolder.verifyTypes.groupCount() == 0) { // 没有可用的验证方式
            dispatchType(2147483644);
            return true;
        } else if (resultHolder.verifyTypes.groupCount() == 1 && ConfigChecker.isUnsupportedType(resultHolder.verifyTypes.getGroup(0).get(0))) { // 只有一种验证方式且不被支持
            ClickLogger.ErrorReporter.getInstance().report(getActivity().getString(R.string.yoda_page_data_tips1), this, null);
            return false;
        }

        try {
            // 取第一个验证方式
            dispatchType(resultHolder.verifyTypes.getGroup(0).get(0));
            return true;
        } catch (Exception e) {
            DataCache.remove(token);
            ClickLogger.ErrorReporter.getInstance().report("wtf", this, null);
            e.printStackTrace();
            return false;
        }
    }

    // 类型1、71、103交给对应的action处理，其余类型按mode打开确认页面或组件
    private void dispatchType(int type) {
        // mode and sceneId come from the most recent startVerify.
        if (type == 1 || type == 71 || type == 103) {
            YodaActionFactory.createFragment(type).show(mode, token, getActivity(), sceneId, listener, eventListener);
        } else if (mode == 0) {
            YodaConfirmActivity.start(getActivity(), token, type);
        } else {
            showWidget(type);
        }
    }

    private void showWidget(int type) {
        WidgetFactory.create(token, getActivity(), sceneId).setListener(listener).show(token, type, null);
    }

    /**
     * Errors are always reported under the token, not under the request code from the network
     * callback.
     */
    private void notifyError(com.meituan.android.yoda.retrofit.Error error) {
        if (listener != null) {
            listener.onError(token, error);
        }
    }
}
