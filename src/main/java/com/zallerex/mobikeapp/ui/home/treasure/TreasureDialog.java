/*
 * Shows a web page in a full-screen dialog with a transparent window and closes it when the page
 * asks, after repeated load failures, or after a timeout when auto-dismiss is on. show builds and
 * registers the dialog, creates the web-view helper with dismissAfterDelay as its close callback,
 * then loads the URL. dismissAfterDelay reads the dismissAction and dialog fields that show
 * stores, so show must run first.
 */
package com.zallerex.mobikeapp.ui.home.treasure;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zallerex.android.os.MainThread;
import com.zallerex.infrastructure.dialog.FlowAlertDialog;
import com.zallerex.infrastructure.dialog.ShowListener;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;

import kotlin.Unit;

public class TreasureDialog {
    public interface DismissCallback {
        void onDismiss();
    }

    private TreasureWebViewHelper helper;
    private Runnable dismissAction;
    private FlowAlertDialog dialog;

    /**
     * custom and autoDismiss are unboxed, so passing null throws a NullPointerException.
     */
    public void show(ZallerexActivity activity, String url, Boolean custom, Boolean autoDismiss, Runnable dismiss) {
        dismissAction = dismiss;
        View root = activity.getInflater().inflate(R.layout.webview_treasure, null, false);
        dialog = new FlowAlertDialog(activity);
        dialog.setCustomView(root);
        dialog.setCancelable(autoDismiss);
        // helper is assigned further down, but this listener only runs on a later cancel, by which
        // time helper is set.
        dialog.setOnCancelListener(d -> helper.hideLoading());
        // Clearing the not-focusable flags lets the page take focus and raise the soft keyboard;
        // the transparent background lets the page's own transparency show through.
        dialog.setShowListener((ShowListener) d -> {
            Window window = dialog.getWindow();
            if (window != null) {
                //noinspection ConstantConditions
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                //noinspection ConstantConditions
                window.setAttributes(lp);
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        });
        activity.dialogManager.add(dialog);

        helper = new TreasureWebViewHelper(activity, root, this::dismissAfterDelay);
        // The same Runnable instance is posted and then removed on destroy, so exactly this 60000
        // ms auto-close is cancelled.
        if (autoDismiss) {
            Runnable runnable = this::dismissAfterDelay;
            MainThread.postOnMainThreadDelayed(runnable, 60000L);
            activity.doOnDestroy(() -> {
                MainThread.removeFromMainThread(runnable);
                return Unit.INSTANCE;
            });
        }

        if (custom) {
            helper.openUrl(url);
        } else {
            helper.loadPage(url);
        }
    }

    /**
     * Runs the caller's action first, then dismisses the dialog 205 ms later; the timer and the
     * page's close paths can both reach it.
     */
    private void dismissAfterDelay() {
        dismissAction.run();
        MainThread.postOnMainThreadDelayed(() -> dialog.dismiss(), 200 + 5);
    }
}
