/*
 * Creates white-coloured DialogHandle toasts anchored to a view or an activity and returns the
 * handle to the caller.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.sankuai.meituan.android.ui.widget.DialogHandle;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ToastUtils {

    /**
     * Returns null when the view is null or has no context; otherwise the text comes from resId,
     * which must name a string resource or getString throws.
     */
    public static DialogHandle makeToastWithResId(View targetView, int resId) {
        Context context =   targetView != null ? targetView.getContext() : null;
        if (context == null) {
            return null;
        }

        String showStr = context.getString(resId);
        DialogHandle dialog = new DialogHandle(targetView, showStr, 0);
        return dialog.setColor(ContextCompat.getColor(context, android.R.color.white));
    }

    public static DialogHandle makeToast(View targetView, String message) {
        Context context =  targetView != null ? targetView.getContext() : null;
        if (context == null) {
            return null;
        }
        DialogHandle dialog = new DialogHandle(targetView, message, 0);
        return dialog.setColor(ContextCompat.getColor(context, android.R.color.white));
    }

    /**
     * Anchors the toast to the activity itself rather than to a view.
     */
    public static DialogHandle makeActivityToast(Activity activity, String message) {
        DialogHandle dialog = new DialogHandle(activity, message, 0);
        return dialog.setColor(ContextCompat.getColor(activity, android.R.color.white));
    }
}
