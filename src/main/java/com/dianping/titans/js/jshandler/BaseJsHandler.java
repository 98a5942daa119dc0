package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JS bridge's handlers. The factory gives a handler its host and the page's call;
 * doExec checks the call and runs exec, which answers the page through the jsCallback methods. An
 * answer goes to the page's callback of the call's callbackId, as JSON with a "status" of
 * "success" or "fail".
 */
public abstract class BaseJsHandler implements JsHandler {

    /**
     * jsHandlerType values: run natively, or leave the call to the page's own web fallback.
     */
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_WEB = 2;

    public static final int ERROR_NO_PERMISSION = -401;
    public static final int ERROR_NOT_SUPPORTED = -404;
    public static final int ERROR_WEB_HANDLER = -2;
    public static final int ERROR_DEFAULT = -1;

    private JsHost jsHost;
    private JsBean jsBean;
    private JsHandlerVerifyStrategy verifyStrategy;
    private JsCallObserver reportStrategy;
    private OnActivityResultListener activityResultListener;

    public void init(JsHost host, JsBean bean) {
        this.jsHost = host;
        this.jsBean = bean;
    }

    @Override
    public JsHost jsHost() {
        return jsHost;
    }

    @Override
    public JsBean jsBean() {
        return jsBean;
    }

    @Override
    public void setJsHandlerVerifyStrategy(JsHandlerVerifyStrategy strategy) {
        this.verifyStrategy = strategy;
    }

    @Override
    public void setJsHandlerReportStrategy(JsCallObserver observer) {
        this.reportStrategy = observer;
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    /**
     * 0 lets the call run natively; subclasses return TYPE_NATIVE or TYPE_WEB to choose.
     */
    public int jsHandlerType() {
        return 0;
    }

    public boolean isApiSupported() {
        return true;
    }

    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public void doExec() {
        if (verifyStrategy != null && !verifyStrategy.verify(this)) {
            jsCallbackError(ERROR_NO_PERMISSION, "ERR_NO_PERMISSION");
            return;
        }
        if (!isApiSupported()) {
            jsCallbackError(ERROR_NOT_SUPPORTED, "ERR_NOT_SUPPORTED");
            return;
        }
        if (jsHandlerType() == TYPE_WEB) {
            jsCallbackError(ERROR_WEB_HANDLER, "ERR_WEB_HANDLER");
            return;
        }
        exec();
    }

    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    /**
     * Answers the page; a result without "status" is a success.
     */
    public void jsCallback(JSONObject result) {
        JSONObject json = result == null ? new JSONObject() : result;
        try {
            if (!json.has("status")) {
                json.put("status", "success");
            }
            if (!json.has("_apiVersion")) {
                json.put("_apiVersion", getApiVersion());
            }
        } catch (JSONException ignored) {
        }
        if (reportStrategy != null) {
            reportStrategy.onCall(this, json);
        }
        if (jsHost == null || jsBean == null || TextUtils.isEmpty(jsBean.callbackId)) {
            return;
        }
        jsHost.loadJs(callbackScript(jsBean.callbackId, json));
    }

    public void jsCallbackError(int errorCode, String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
        } catch (JSONException ignored) {
        }
        jsCallback(json);
    }

    public void jsCallbackErrorMsg(String errorMsg) {
        jsCallbackError(ERROR_DEFAULT, errorMsg);
    }

    /**
     * The script that hands the answer of call callbackId to the page's bridge.
     */
    public static String callbackScript(String callbackId, JSONObject result) {
        return "javascript:window.KNB&&window.KNB.callback&&window.KNB.callback(" + JSONObject.quote(callbackId) + "," + result + ");";
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handlers that ask for a permission override this to answer the page once the user chose;
     * a handler that asked for none has nothing to answer.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
        activityResultListener = null;
        reportStrategy = null;
    }
}
