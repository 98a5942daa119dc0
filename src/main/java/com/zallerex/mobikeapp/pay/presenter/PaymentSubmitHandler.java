/*
 * JSON HTTP callback tied to one PaymentPresenter. Both the success and failure handlers are
 * native; success receives the status code, OkHttp headers and a parsed JSONObject, failure the
 * raw response string and the error.
 */
package com.zallerex.mobikeapp.pay.presenter;

import mt.protect.Installer;

import okhttp3.Headers;

import org.json.JSONObject;

import com.zallerex.common.model.asynchttp.JsonHttpHandler;

class PaymentSubmitHandler extends JsonHttpHandler {
    final PaymentPresenter presenter;

    static {
        Installer.installClass(PaymentSubmitHandler.class, 1614807045);
    }

    PaymentSubmitHandler(PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public native void onSuccess(int statusCode, Headers headers, JSONObject response);

    @Override
    public native void onFailure(int statusCode, Headers headers, String responseString, Throwable error);
}
