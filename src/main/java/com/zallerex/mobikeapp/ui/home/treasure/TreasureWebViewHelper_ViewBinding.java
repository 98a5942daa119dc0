/*
 * Binds the six protected view fields of TreasureWebViewHelper to the views in the inflated root
 * that have the matching IDs, and clears them again. The constructor hands Utils.b the root, the
 * ID, a field description and the expected class for each field. unbind nulls the fields, after
 * which any helper method that touches these views would throw NullPointerException.
 */
package com.zallerex.mobikeapp.ui.home.treasure;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.zallerex.mobikeapp.R;
import com.zallerex.share.widget.ShareView;

public class TreasureWebViewHelper_ViewBinding implements Unbinder {
    private TreasureWebViewHelper target;

    public TreasureWebViewHelper_ViewBinding(TreasureWebViewHelper target, View source) {
        this.target = target;

        target.webView = Utils.b(source, R.id.webview_treasure, "field 'webView'", WebView.class);
        target.lottieRabbit = Utils.b(source, R.id.lottie_rabbit, "field 'lottieRabbit'", LottieAnimationView.class);
        target.shareBoard = Utils.b(source, R.id.ll_webview_share_content, "field 'shareBoard'", LinearLayout.class);
        target.overlayBg = Utils.b(source, R.id.fl_overlay_share, "field 'overlayBg'", FrameLayout.class);
        target.screenshotBg = Utils.b(source, R.id.fl_overlay_screenshot, "field 'screenshotBg'", FrameLayout.class);
        target.shareView = Utils.b(source, R.id.share_view, "field 'shareView'", ShareView.class);
    }

    @Override
    public void unbind() {
        TreasureWebViewHelper target = this.target;
        // A second unbind throws, because target is cleared before the fields are nulled.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.webView = null;
        target.lottieRabbit = null;
        target.shareBoard = null;
        target.overlayBg = null;
        target.screenshotBg = null;
        target.shareView = null;
    }
}
