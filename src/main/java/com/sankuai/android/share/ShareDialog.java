/*
 * Keeps at most one ProgressDialog per page in a static map. The map's keys are weak, so a dead
 * page's entry can go, and the dialogs are held through weak references too. showProgress reuses
 * the page's dialog if one is still held; hideProgress takes the entry out of the map, so the next
 * show builds a fresh dialog.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The progress shown on a page while a share waits for its link; one per page.
 */
public final class ShareDialog {
    private static final Map<Context, WeakReference<ProgressDialog>> PROGRESS = new WeakHashMap<>();

    private ShareDialog() {
    }

    public static void showProgress(Context context) {
        // Only a live activity can host a dialog; any other context, or a finishing page, shows
        // nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        WeakReference<ProgressDialog> ref = PROGRESS.get(context);
        // A reference that has been cleared counts as no dialog, so a new one is made.
        ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            PROGRESS.put(context, new WeakReference<>(dialog));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideProgress(Context context) {
        // Removing the entry first means a second hide finds nothing and does nothing.
        WeakReference<ProgressDialog> ref = context == null ? null : PROGRESS.remove(context);
        ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
