/*
 * Captures everything a verification step needs (account API, login token, Yoda data, Yoda token
 * and activity) as an RxJava Action1. When the step emits its String result, call forwards the
 * captured values plus that string to BindConfirmHandler.handleVerifyResult, which does the work.
 */
package com.meituan.passport.oauthlogin.handler;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.pojo.YodaConfirmData;

import rx.functions.Action1;

final class BindConfirmCallback implements Action1 {
    private final FragmentActivity activity;
    private final AccountApi accountApi;
    private final BindConfirmHandler handler;
    private final String loginToken;
    private final YodaConfirmData yodaData;
    private final String yodaToken;

    private BindConfirmCallback(BindConfirmHandler handler2, AccountApi accountApi2, String loginToken2, YodaConfirmData yodaData2, String yodaToken2, FragmentActivity activity2){
        this.handler = handler2;
        this.accountApi = accountApi2;
        this.loginToken = loginToken2;
        this.yodaData = yodaData2;
        this.yodaToken = yodaToken2;
        this.activity = activity2;
    }

    public static Action1 create(BindConfirmHandler handler2, AccountApi accountApi2, String loginToken2, YodaConfirmData yodaData2, String yodaToken2, FragmentActivity activity2) {
        return new BindConfirmCallback(handler2, accountApi2, loginToken2, yodaData2, yodaToken2, activity2);
    }

    @Override
    public void call(Object obj){
        // A non-null argument that is not a String makes this cast throw ClassCastException before
        // the handler runs.
        handler.handleVerifyResult(accountApi, loginToken, yodaData, yodaToken, activity, (String)obj);
    }
}
