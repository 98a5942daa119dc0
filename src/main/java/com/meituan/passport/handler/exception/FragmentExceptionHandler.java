/*
 * Consumes every ApiException and returns any other error unchanged, so links after it never see
 * an ApiException.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;

/**
 * Handles the error answers of the passport server: the screen's converter gets the first look,
 * else the server's message is shown. Other errors go on.
 */
public class FragmentExceptionHandler extends ExceptionHandler {
    private final ApiExceptionHandler converter;
    /**
     * Zero turns logging off. Any other value tags a request_failure entry; for example, bizCode 3
     * with server code 101 logs 3:101.
     */
    private final int bizCode;

    public FragmentExceptionHandler(FragmentActivity activity, ApiExceptionHandler converter) {
        this(activity, converter, 0);
    }

    public FragmentExceptionHandler(FragmentActivity activity, ApiExceptionHandler converter, int bizCode) {
        super(activity);
        this.converter = converter;
        this.bizCode = bizCode;
    }

    public FragmentExceptionHandler(Fragment fragment, ApiExceptionHandler converter) {
        // A null fragment, or one not attached yet, gives a null activity, and then no toast is
        // shown.
        this(fragment == null ? null : fragment.getActivity(), converter, 0);
    }

    @Override
    protected Throwable handleThrowable(Throwable e) {
        if (!(e instanceof ApiException)) {
            return e;
        }
        ApiException apiException = (ApiException) e;
        if (bizCode != 0) {
            ExceptionMonitor.getInstance().log("request_failure", bizCode + ":" + apiException.code);
        }
        // Logging comes before the converter, so the failure is recorded even when the screen
        // takes the error over.
        if (converter != null && converter.handleException(apiException, true)) {
            return null;
        }
        // Shown even when the message is empty; showToast then drops it.
        showToast(apiException.getMessage());
        return null;
    }
}
