/*
 * Holds the education-card WebView, which ButterKnife injects from R.id.webview_edu_card, and
 * implements both the PortalCallback and CallbackInvoker interfaces.
 */
package com.zallerex.mobikeapp.ebike.ui.educard;

import android.webkit.WebView;

import butterknife.BindView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.bridge.callback.PortalCallback;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;
import com.zallerex.mobikeapp.web.CallbackInvoker;

public class EduCardWebViewHelper implements PortalCallback, CallbackInvoker {
    /**
     * EduCardWebViewHelper_ViewBinding assigns this field and its unbind sets it back to null, so
     * the field is null before binding and after unbinding.
     */
    @BindView(R.id.webview_edu_card)
    protected WebView webView;

    @Override
    public void invoke(String action, BridgeResultCallback callback, Object data) {

    }

    @Override
    public void onPortalResult(String s, PortalOutput portalOutput) {

    }
}
