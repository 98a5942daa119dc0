/*
 * HTTP response handler owned by the auto-pay close screen. It extends StringHttpHandler, keeps
 * the activity from its constructor, and gets the status code, okhttp3 headers and body text in
 * native onSuccess. Native onFailure gets the same values plus a Throwable.
 */
package com.zallerex.mobikeapp.pay.activity;

import com.zallerex.common.model.asynchttp.StringHttpHandler;

import mt.protect.Installer;

import okhttp3.Headers;

class AutoPayCloseActivity$1 extends StringHttpHandler {
    final AutoPayCloseActivity activity;

    static {
        Installer.installClass(AutoPayCloseActivity$1.class, -1606418428);
    }

    AutoPayCloseActivity$1(AutoPayCloseActivity autoPayCloseActivity) {
        super();
        this.activity = autoPayCloseActivity;
    }

    @Override
    public native void onSuccess(int statusCode, Headers headers, String responseString);

    @Override
    public native void onFailure(int statusCode, Headers headers, String rawData, Throwable throwable);
}
