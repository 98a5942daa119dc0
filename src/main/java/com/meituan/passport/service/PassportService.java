/*
 * Being a ClickAction, an implementation can be given to PassportButton.setClickAction, so a click
 * on that button sends the request; execute() sends it without a click. T is bounded by
 * RequestParams, which FieldRequest extends.
 */
package com.meituan.passport.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.pojo.request.RequestParams;

/**
 * A passport request bound to a screen: it takes its parameters, its callbacks and the screen,
 * and is sent on execute() or by the click of the button it is the action of.
 */
public interface PassportService<T extends RequestParams, R> extends ClickAction {

    void setActivity(FragmentActivity activity);

    void setFragment(Fragment fragment);

    void setRequest(T request);

    void setCallback(ResultCallback2<R> callback);

    /**
     * Raw-typed, unlike setCallback, so its result type is not tied to R.
     */
    void setFallbackCallback(ResultCallback2 fallbackCallback);

    void setConverter(ApiExceptionHandler converter);

    void execute();
}
