/*
 * Wraps the WeChat Open SDK for payments through a lazily created singleton and a shared static
 * IWXAPI. A caller gets the instance, turns server prepay data into a PayReq with buildPayReq,
 * then passes it to sendPayReq; replies are fed in through handleIntent, and notifyResult forwards
 * a result code to the one registered listener. A pay-in-progress flag is kept in the user_info
 * SharedPreferences, so it outlives the process.
 */
package com.zallerex.mobikeapp.pay.util;

import android.content.Context;
import android.content.Intent;

import com.zallerex.common.model.wx.WXPrepayInfo;
import com.zallerex.mobikeapp.util.SafeUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayHelper {
    private static WxPayHelper instance;
    private static IWXAPI wxApi;
    private WxPayHelper.PayResultListener listener;

    /**
     * The instance and the API are checked separately, so after release() the next call builds a
     * new API but reuses the same instance and its listener.
     */
    public static WxPayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayHelper();
        }

        if (wxApi == null) {
            // Only the Context of the call that creates the API is used; contexts passed on later
            // calls are ignored until release() clears it.
            wxApi = WXAPIFactory.createWXAPI(context, SafeUtil.getWXID(), false);
        }

        return instance;
    }

    public boolean isWxInstalled() {
        // After release(), the API is null and this returns false instead of throwing.
        if (wxApi != null) {
            wxApi.getWXAppSupportAPI();
            return wxApi.isWXAppInstalled();
        } else {
            return false;
        }
    }

    public void handleIntent(Intent data, IWXAPIEventHandler eventHandler) {
        // Requires a getInstance call since the last release(), because wxApi is used without a
        // null check.
        wxApi.handleIntent(data, eventHandler);
    }

    public PayReq buildPayReq(WXPrepayInfo payInfo) {
        PayReq payReq = new PayReq();
        payReq.appId = payInfo.appId;
        payReq.partnerId = payInfo.partnerId;
        payReq.prepayId = payInfo.prepayId;
        payReq.packageValue = payInfo.packageValue;
        payReq.nonceStr = payInfo.nonceStr;
        payReq.timeStamp = payInfo.timeStamp;
        payReq.sign = payInfo.sign;
        return payReq;
    }

    public void sendPayReq(PayReq payReq) {
        wxApi.registerApp(SafeUtil.getWXID());
        wxApi.sendReq(payReq);
    }

    public void setListener(WxPayHelper.PayResultListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void notifyResult(int code) {
        // If no listener is set, or clearListener has run, the result code is dropped.
        if (this.listener != null) {
            this.listener.onResult(code);
        }
    }

    public static void setPayInProgress(Context ctx, boolean inProgress) {
        // Mode 0 is MODE_PRIVATE, and apply() writes asynchronously; isPayInProgress reads the
        // same file and key, defaulting to false.
        ctx.getSharedPreferences("user_info", 0).edit().putBoolean("pay_in_progress", inProgress).apply();
    }

    public boolean isPayInProgress(Context ctx) {
        return ctx.getSharedPreferences("user_info", 0).getBoolean("pay_in_progress", false);
    }

    public void release() {
        // Nulling the static field lets the next getInstance create a fresh API; the listener on
        // the instance is left as it is.
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }

    }

    public interface PayResultListener {
        void onResult(int code);
    }
}
