/*
 * Ends an ExceptionHandler chain: handleThrowable returns null on every path, so nothing reaches a
 * later link.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.R;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.exception.ApiException;

/**
 * The last link: shows any error that reached it, the server's message when there is one.
 */
public class DefaultExceptionHandler extends ExceptionHandler {
    private final ApiExceptionHandler converter;

    public DefaultExceptionHandler(FragmentActivity activity, ApiExceptionHandler converter) {
        super(activity);
        this.converter = converter;
    }

    @Override
    protected Throwable handleThrowable(Throwable e) {
        if (e == null) {
            return null;
        }
        // As in FragmentExceptionHandler, the converter gets the first look at server errors; when
        // it returns true it has taken the error, and no toast appears.
        if (e instanceof ApiException && converter != null && converter.handleException((ApiException) e, true)) {
            return null;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // An error without a message, such as a bare IOException, shows the generic network
            // tip instead.
            showToast(TextUtils.isEmpty(e.getMessage()) ? activity.getString(R.string.passport_tips_io_error) : e.getMessage());
        }
        return null;
    }
}
