/*
 * Consumes only IOExceptions and shows a fixed network tip for them. Every other error goes
 * unchanged to the next link.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.ApiExceptionHandler;

import java.io.IOException;

/**
 * Handles a request that did not reach the passport server: tells the user the network failed,
 * so the request can be tried again. Other errors go on.
 */
public class FragmentRetryHandler extends ExceptionHandler {
    public FragmentRetryHandler(FragmentActivity activity, ApiExceptionHandler converter) {
        super(activity);
    }

    public FragmentRetryHandler(Fragment fragment, ApiExceptionHandler converter) {
        // A detached or null fragment yields a null activity; the error is still consumed, only
        // without a toast.
        this(fragment == null ? null : fragment.getActivity(), converter);
    }

    @Override
    protected Throwable handleThrowable(Throwable e) {
        if (!(e instanceof IOException)) {
            return e;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The tip is fixed, so the IOException's own message never reaches the user.
            showToast(activity.getString(R.string.passport_tips_io_error));
        }
        return null;
    }
}
