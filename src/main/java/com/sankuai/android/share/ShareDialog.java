package com.sankuai.android.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The progress shown on a page while a share waits for its link; one per page.
 */
public final class ShareDialog {
    private static final Map<Context, ProgressDialog> PROGRESS = new WeakHashMap<>();

    private ShareDialog() {
    }

    public static void showProgress(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = PROGRESS.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            PROGRESS.put(context, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideProgress(Context context) {
        ProgressDialog dialog = context == null ? null : PROGRESS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
