/*
 * Base of the error chains that ObservableLoader runs. handle calls this link's handleThrowable
 * and then recurses into getNext with whatever is left, so the order in HandlerChain decides which
 * link sees an error first. Every toast goes through showToast, which first checks that the screen
 * is still usable.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meituan.passport.handler.ChainHandler;

import java.lang.ref.WeakReference;

/**
 * Handles the error of a passport request. Each link either consumes the error (returns null) or
 * hands it, or another error, on to the next link.
 */
public abstract class ExceptionHandler extends ChainHandler<ExceptionHandler> {
    /**
     * Held weakly, so a request still running after the screen closes does not keep the activity
     * alive.
     */
    private final WeakReference<FragmentActivity> activityRef;

    public ExceptionHandler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Runs the error through this link and the ones after it; returns what none of them consumed.
     */
    public final Throwable handle(Throwable error) {
        Throwable left = handleThrowable(error);
        // A link may return a different error than it got, and that replacement is what the next
        // link sees.
        if (left != null && getNext() != null) {
            return getNext().handle(left);
        }
        return left;
    }

    /**
     * Returns null when the error is consumed here, else the error for the next link.
     */
    protected abstract Throwable handleThrowable(Throwable e);

    /**
     * The screen the request belongs to, null once it is gone or finishing.
     */
    protected FragmentActivity getActivity() {
        FragmentActivity activity = activityRef.get();
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    protected final void showToast(CharSequence text) {
        FragmentActivity activity = getActivity();
        // Empty or null text is dropped instead of being shown as a blank toast.
        if (activity != null && text != null && text.length() > 0) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
