/*
 * Loading screen that turns WeChat password-free payment on or off and reports the outcome to one
 * static callback. The caller's start or startAutoRenew stores the callback and launches the
 * activity. onCreate then either sends its own request through dispatchFlow or, for auto-renew,
 * handles a response string it was given. Turning on gets an auth URL and opens it in WeChat; when
 * the user comes back and onRestart runs, it queries the pay state once. Turning off sends a close
 * request and, on code 0, waits two seconds before querying the state to confirm. finish() reports
 * onClosed to any callback not already cleared.
 */
package com.zallerex.mobikeapp.car.pay.wxnoauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.WxExemptPWD;
import com.zallerex.mobikeapp.data.WxNoAuthPayState;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.util.SafeUtil;
import com.zallerex.mobikeapp.widget.LoadingToastView;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Headers;

/**
 * 用于开通或关闭微信免认证支付的加载页面
 */
public class WxNoAuthLoadingActivity extends ZallerexActivity {
    private IWXAPI wxApi;
    //true  开通，False 关闭
    private boolean open = true;
    /**
     * Set only after the request to WeChat is sent with WeChat installed; onRestart resets it, so
     * the state query runs once per return.
     */
    private boolean awaitingReturn = false; // 标记是否已跳出过了
    private LoadingToastView loadingView;

    /**
     * Stores the callback statically before launching, replacing any earlier pending one;
     * AutoRenew false makes onCreate send its own request.
     */
    public static void start(Context context, boolean open, PayResultCallback callback) {
        sCallback = callback;

        Intent intent = new Intent(context, WxNoAuthLoadingActivity.class);
        intent.putExtra("OPEN", open);
        intent.putExtra("AutoRenew", false);
        context.startActivity(intent);
    }

    /**
     * Same launch but with a server response already in hand: when opening, the response is
     * treated as the auth URL, otherwise as close-reply JSON.
     */
    public static void startAutoRenew(Context context, boolean open, String response, PayResultCallback callback) {
        sCallback = callback;

        Intent intent = new Intent(context, WxNoAuthLoadingActivity.class);
        intent.putExtra("OPEN", open);
        intent.putExtra("AutoRenew", true);
        intent.putExtra("response", response);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // A missing extra defaults to opening.
        open = getIntent().getBooleanExtra("OPEN", true);
        boolean autoRenew = getIntent().getBooleanExtra("AutoRenew", false);
        loadingView = findViewById(com.synovia.yi.R.id.loading_toast_view);
        loadingView.show();

        // For auto-renew no request is sent here; an empty response skips handling, so only the
        // loading view stays shown.
        if (autoRenew) {
            String response = getIntent().getStringExtra("response");
            if (!TextUtils.isEmpty(response)) {
                handleResponse(response);
            }
        } else {
            dispatchFlow();
        }
    }


    private void handleResponse(String response) {
        if (open) {
            handleUrl(response);
        } else {
            handleCloseResponse(response);
        }
    }

    @Override
    protected void onResume() {
        // Shown on every resume and hidden on pause, so it reappears when the user comes back from
        // WeChat.
        loadingView.show();
        super.onResume();
    }

    @Override
    protected void onPause() {
        loadingView.hide();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingView.hide();
        // The handler exists only once confirmOpen has run; clearing it drops a pending delayed
        // state query so it cannot run after the activity is destroyed.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the WeChat page restarts this activity. Resetting the flag first stops
        // a later restart from querying again.
        if (awaitingReturn) {
            awaitingReturn = false;
            queryPayState();
        }
    }

    private void dispatchFlow() {
        if (open) {
            requestAuthUrl();
        } else {
            requestClose();
        }
    }

    private void handleUrl(String url) {
        // Unlike requestAuthUrl, any URL that URLUtil.isValidUrl accepts passes here, not only
        // https; anything else ends the screen.
        if (URLUtil.isValidUrl(url)) {
            openAuthWebview(url);
        } else {
            finish();
        }
    }

    private void handleCloseResponse(String closeResponse) {
        CommonResponse response = JsonUtils.fromJson(closeResponse, CommonResponse.class);
        if(response != null){
            // On code 0 the close is checked after a delay. Code 1011 gets an explanatory dialog
            // and other codes get a toast, and those two branches leave the activity open.
            if(response.code == 0) {
                confirmOpen();
            } else if (1011 == response.code) {
                //尝试建立行程异常的弹窗和文案
                new AlertDialog.Builder(this).setMessage(R.string.close_wx_error_with_trip_error)
                        .setPositiveButton(R.string.zallerex_info_known_text,(dialog, i) -> dialog.dismiss()).create().show();
            } else {
                ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_close_fail);
            }
        } else{
            ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_close_fail);
        }
    }

    private void requestClose() {
        // Handles the live reply the same way handleCloseResponse does; a network failure just
        // finishes, which reports onClosed through finish() if a callback is pending.
        LegacyRequestApi.cancelWithContext(this, new StringHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String resp) {
                CommonResponse response = JsonUtils.fromJson(resp, CommonResponse.class);
                if(response != null){
                    if(response.code == 0){
                        confirmOpen();
                    } else if (1011 == response.code) {
                        //尝试建立行程异常的弹窗和文案
                        new AlertDialog.Builder(WxNoAuthLoadingActivity.this).setMessage(R.string.close_wx_error_with_trip_error)
                                .setPositiveButton(R.string.zallerex_info_known_text,(dialog, i) -> dialog.dismiss()).create().show();
                    } else{
                        ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_close_fail);
                    }
                } else{
                    ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_close_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String resp, Throwable error) {
                WxNoAuthLoadingActivity.this.finish();
            }
        });
    }

    private Handler handler;
    /**
     * Posts a state query 2000 ms later rather than relying on the close reply alone. The
     * isFinishing check skips the query if the screen is already closing, and onFinish ends the
     * screen whatever the result.
     */
    private void confirmOpen() {
        if (handler==null){
            // Created on first use and reused, so onDestroy can cancel what was posted.
            handler=new Handler();
        }
        handler.postDelayed(()->{
            if (WxNoAuthLoadingActivity.this.isFinishing()) return;
            LegacyRequestApi.requestWithContext(WxNoAuthLoadingActivity.this, new StringHttpHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Headers headers, String resp) {
                    LogUtils.logInfo(resp);
                    WxNoAuthPayState state = JsonUtils.fromJson(resp, WxNoAuthPayState.class);
                    // Closing counts as done only for a parsed reply with code 0 and a state that
                    // is no longer open; anything else shows the close-failure toast.
                    if (state == null
                            || state.code != 0
                            || state.state == null
                            || state.state.isOpenNoAuthPay()) {
                        ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_close_fail);
                    } else {
                        disableNoAuthPay();
                        open = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String resp, Throwable error) {
                    ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_open_fail);
                }

                @Override
                public void onFinish() {
                    WxNoAuthLoadingActivity.this.finish();
                }
            });
        },2000);
    }

    private void disableNoAuthPay() {
        ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_close_success);
    }

    private void requestAuthUrl() {
        LegacyRequestApi.clearWithContext(this, new StringHttpHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String resp) {
                WxExemptPWD wxExemptPWD = JsonUtils.fromJson(resp, WxExemptPWD.class);

                // The URL is used only when the reply has code 0, an info block and a non-empty
                // https authUrl. For example, an http authUrl fails the check, so the server's
                // message is shown and the screen closes.
                boolean isLegal = wxExemptPWD != null
                        && wxExemptPWD.code == 0
                        && wxExemptPWD.info != null
                        && !TextUtils.isEmpty(wxExemptPWD.info.authUrl)
                        && URLUtil.isHttpsUrl(wxExemptPWD.info.authUrl);
                // If parsing fails, nothing further runs and the screen stays on the loading view.
                if (wxExemptPWD != null) {
                    if (isLegal) {
                        openAuthWebview(wxExemptPWD.info.authUrl);
                    } else {
                        ToastUtilsKt.showToast(wxExemptPWD.message);
                        WxNoAuthLoadingActivity.this.finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String resp, Throwable error) {
                WxNoAuthLoadingActivity.this.finish();
            }
        });
    }

    private void queryPayState() {
        LegacyRequestApi.requestWithContext(this, new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String resp) {
                LogUtils.logInfo(resp);
                WxNoAuthPayState state = JsonUtils.fromJson(resp, WxNoAuthPayState.class);
                // Opened needs a parsed reply with code 0 and a state saying open; anything else
                // counts as closed.
                boolean isOpen = state != null
                        && state.code == 0
                        && state.state != null
                        && state.state.isOpenNoAuthPay();
                if(isOpen){
                    // opened
                    if (sCallback != null) {
                        sCallback.onOpened();
                        sCallback = null;
                    }
                }else{
                    if (sCallback != null) {
                        sCallback.onClosed();
                    }
                }
                WxNoAuthLoadingActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String resp, Throwable error) {
                if (sCallback != null) {
                    sCallback.onFailed();
                }
                WxNoAuthLoadingActivity.this.finish();
            }
        });
    }


    /**
     * super.finish() runs first. Any callback not already cleared is then told onClosed and
     * cleared, so this method reports it at most once.
     */
    @Override
    public void finish() {
        super.finish();
        if (sCallback != null) {
            sCallback.onClosed();
            sCallback = null;
        }
    }

    private void openAuthWebview(String url) {
        if(wxApi == null) {
            // The same ID from SafeUtil serves as the app id here and as the request's openId
            // below.
            wxApi = WXAPIFactory.createWXAPI(this, SafeUtil.getWXID(), false);
        }
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url; //微信跳转的url

        req.openId = SafeUtil.getWXID();

        wxApi.sendReq(req);

        // Setting awaitingReturn only when WeChat is installed means onRestart queries the state
        // only after a real hand-off; without WeChat the screen shows the failure toast and
        // closes.
        if (wxApi.isWXAppInstalled()) {
            awaitingReturn = true;
        } else {
            ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_open_fail);
            finish();
        }
    }

    /**
     * Outcome hooks for the caller: onOpened and onFailed fire only from queryPayState, while
     * onClosed comes from queryPayState and from finish().
     */
    public interface PayResultCallback {
        void onClosed();

        void onOpened();

        void onFailed();
    }

    /**
     * Static, so it carries the callback from the static launch call to the activity instance;
     * only one can be pending at a time.
     */
    private static PayResultCallback sCallback;
}
