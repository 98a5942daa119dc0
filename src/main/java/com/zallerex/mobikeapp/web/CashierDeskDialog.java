/*
 * Full-screen, dimmed dialog hosting a transparent WebView, with a loading view shown while pages
 * load. Subclasses supply the PortalBridge. The constructor sets the content, configures the
 * WebView and fetches the bridge, in that order. Links that are not http or https go to the app's
 * deep-link dispatcher, which can hand results back through the bridge. Callers should call
 * destroyWebView when done.
 */
package com.zallerex.mobikeapp.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.bridge.PortalBridge;
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.view.SslErrorDialogs;
import com.zallerex.mobikeapp.widget.LoadingPageView;

public abstract class CashierDeskDialog extends Dialog {
    protected WebView webView;
    protected LoadingPageView loadingPageView;

    protected ZallerexActivity activity;
    protected PortalBridge bridge;

    /**
     * Bound to the main looper, so work posted to it from any thread runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public CashierDeskDialog(Context context) {
        this(context, R.style.BaseDialogStyle);
    }

    public CashierDeskDialog(Context context, int themeResId) {
        super(context, themeResId);

        // The context must be a ZallerexActivity, or this cast throws ClassCastException; it is
        // later used for deep-link dispatch.
        activity = (ZallerexActivity) context;

        // initView, and so createBridge, runs inside this constructor, before any subclass field
        // initializers, so a subclass's createBridge cannot rely on its own fields.
        initView();
    }

    private void initView() {
        Window w = getWindow();
        // Clearing both flags lets the dialog window take focus and the soft keyboard, so text
        // fields in the page accept input.
        w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.pay_cashier_desk_layout);
        webView = findViewById(com.synovia.yi.R.id.webview_container);
        loadingPageView = findViewById(R.id.loading_page_view);
        loadingPageView.setBackgroundColor(Color.TRANSPARENT);

        // Must follow setContentView and the view lookups, since configureWebView works on webView
        // and the loading view.
        configureWebView();

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);
    }

    protected void configureWebView() {
        bridge = obtainBridge();


        // A scale of 0 leaves the initial zoom to the WebView's default, combined below with wide
        // viewport and overview mode.
        webView.setInitialScale(0);
        // 设置滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Both the color and the background drawable are made transparent so the dialog's dim
        // shows through until the page paints.
        webView.getBackground().setAlpha(0);

        WebSettings ws = webView.getSettings();
        if (null != ws) {
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            ws.setDomStorageEnabled(true);
            ws.setAppCacheEnabled(true);
            ws.setDatabaseEnabled(true);
            ws.setSavePassword(false);
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);

            ws.setJavaScriptEnabled(true);
            ws.setPluginState(WebSettings.PluginState.ON);

            // append user agent
            ws.setUserAgentString(ws.getUserAgentString() + " Zallerex/");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Fixed at 100 so page text ignores the system font scale.
        webView.getSettings().setTextZoom(100);

        // Drops these named objects that some platform WebView builds expose to page script, so
        // the page reaches only interfaces added on purpose.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Same view as loadingPageView, fetched again as a final local so the clients below can
        // capture it.
        final LoadingPageView loadingView = findViewById(R.id.loading_page_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links that are not http(s) are handed to the app's link dispatcher
                if (!URLUtil.isNetworkUrl(url)) {
                    dispatchUri(Uri.parse(url));
                    // Returning true stops the WebView from trying to load a scheme it cannot
                    // handle.
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // This overload is used on API 24 and up; the String overload serves older versions,
            // and both apply the same rule.
            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String nativeUrl = request.getUrl().toString();
                if (!URLUtil.isNetworkUrl(nativeUrl)) {
                    dispatchUri(request.getUrl());
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL handler is passed on, so the choice to proceed or cancel is made by
                // SslErrorDialogs.
                SslErrorDialogs.Companion.handleSslError(getContext(), handler);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the loader at full progress, and also when offline so it does not spin
                // forever on a load that cannot finish.
                if (100 == newProgress) {
                    loadingView.hideLoading();
                } else {
                    if (!NetworkUtils.isConnected(getContext())) {
                        loadingView.hideLoading();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void dispatchUri(Uri uri) {
        // The callback passes its input's string form to the bridge; configureWebView sets the
        // bridge, so this relies on the constructor having finished.
        ActivityLinkDispatcher.dispatchDeepLink(activity, uri, input -> {
            bridge.dispatch(input.toString());

            return null;
        });
    }

    public void setTransparentBackground(boolean shouldTransparent) {
        // False gives a white page background instead.
        webView.setBackgroundColor(shouldTransparent ? Color.TRANSPARENT : Color.WHITE);
    }

    abstract protected PortalBridge createBridge();

    private PortalBridge obtainBridge() {
        return createBridge();
    }

    public void destroyWebView() {
        if (webView != null) {
            // Detaches the WebView from its parent before destroy; the field still holds the
            // destroyed WebView afterwards, so nothing else should use it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
