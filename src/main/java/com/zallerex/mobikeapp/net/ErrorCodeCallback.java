/*
 * Wraps another AsyncHttpHandler and reacts to error codes before passing results on. onSuccess
 * decodes the body as a CommonResponse. For selected codes it opens a payment, wallet or card
 * screen, logs the user out and starts login, or replaces the body's message with a local string
 * through injectMessage. The body, possibly rewritten, then goes to the delegate. onFailure always
 * replaces the message with a network or service text before forwarding.
 */
package com.zallerex.mobikeapp.net;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zallerex.android.app.AppContext;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.AsyncHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.pay.CreditCardSelectActivity;
import com.zallerex.mobikeapp.event.EventReporter;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.wallet.ZallerexWalletActivity;
import zallerex.android.common.services.ServiceLocator;

import okhttp3.Headers;

/**
 * 统一处理错误码的回调封装类
 */
@Deprecated
public class ErrorCodeCallback extends AsyncHttpHandler {

    /**
     * Receives every result once handling is done; it may be null, and then results are dropped
     * after any side effects have run.
     */
    private AsyncHttpHandler delegate;

    public ErrorCodeCallback(AsyncHttpHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, byte[] responseBody, String requestUrl) {

        // A null body is decoded as an empty string, so decoding still runs; if decoding gives
        // null, no code handling happens and the original bytes go to the delegate.
        CommonResponse commonResponse = JsonUtils.fromJson(responseBody == null ? "" : new String(responseBody),
                CommonResponse.class);
        if (commonResponse != null) {
            Context appContext = AppContext.get();
            // Codes not listed here leave the body untouched. For example, a body
            // {"code":108,"message":"x"} reaches the delegate with message set to the
            // bike-code-error string and code still 108.
            switch (commonResponse.code) {
                case 100:
                case 101:
                    CommonUtils.startPayActivity(appContext, 2);
                    responseBody = injectMessage(responseBody, appContext.getString(R.string.zallerex_no_deposit));
                    break;
                case 108:
                case 150:
                    responseBody = injectMessage(responseBody, appContext.getString(R.string.zallerex_bike_code_error));
                    break;
                // The wallet is started from the application context, and Android requires
                // FLAG_ACTIVITY_NEW_TASK when no activity starts it.
                case 102: {
                    Intent intent = new Intent(appContext, ZallerexWalletActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    responseBody = injectMessage(responseBody, appContext.getString(R.string.zallerex_no_enough_currency));
                }
                break;
                // Opens card selection but leaves the body's message as the server sent it.
                case 1022: {
                    Intent intent = CreditCardSelectActivity.createIntent(appContext, 0, 0, true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.get().startActivity(intent);
                }
                break;
                case 103:
                case 111:
                case 500:
                    responseBody = injectMessage(responseBody, appContext.getString(R.string.zallerex_bike_occupied));
                    break;
                // Tracks the event, then logs out before starting login; the body is forwarded
                // unchanged.
                case 250:
                	EventReporter.INSTANCE.trackApiResponse("NEED_LOGIN", requestUrl, String.valueOf(commonResponse.code),"RETURN_ERRORCODE");
                    ServiceLocator.Companion.getInstance().userService.logout();
                    ServiceLocator.Companion.getInstance().userService.startLogin(appContext);
                    break;
                case 105:
                case 115:
                    responseBody = injectMessage(responseBody, appContext.getString(R.string.zallerex_bike_upgrading));
                    break;
                case 135:
                    responseBody = injectMessage(responseBody, appContext.getString(R.string.zallerex_bike_subscribe_overdue));
                    break;
            }
        }
        if (delegate != null)
            delegate.onSuccess(statusCode, headers, responseBody, requestUrl);
    }

    @Override
    public void onFailure(int statusCode, Headers headers, byte[] responseBody, Throwable error) {
        // A status of 200 picks the network-unavailable text, and any other status picks the
        // service-unavailable text.
        String errMsg = statusCode == 200 ? AppContext.get().getResources().getString(R.string.zallerex_network_unavailable) :
                AppContext.get().getResources().getString(R.string.zallerex_service_unavailable);
        if (delegate != null)
            delegate.onFailure(statusCode, headers, injectMessage(responseBody, errMsg), error);
    }

    /**
     * Parses the body as JSON, sets or overwrites a top-level message property when the root is an
     * object, then reserializes. A root that is not an object is reserialized unchanged. Any
     * exception, including one from a null body or malformed JSON, returns the original array, so
     * onFailure can pass null through. Bytes and strings are converted with the platform default
     * charset in both directions.
     */
    private static byte[] injectMessage(byte[] responseBody, String message) {
        byte[] ret = responseBody;
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement root = jsonParser.parse(new String(responseBody));
            if (root.isJsonObject()) {
                root.getAsJsonObject().addProperty("message", message);
            }
            ret = new Gson().toJson(root).getBytes();
        } catch (Exception e) {
            // keep the original body when it cannot be parsed
        }
        return ret;
    }

}
