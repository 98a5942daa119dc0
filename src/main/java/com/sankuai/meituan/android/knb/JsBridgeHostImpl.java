/*
 * Builds the web page and drives its loading. initialize makes one WebView with script and DOM
 * storage on and attaches the clients. onCreateView then stacks an optional title bar above a
 * frame that holds the WebView and an error text, and applies the pending title and address. Loads
 * go from loadUrl to the client listener's onRequest with a first-request flag, and onRequest here
 * is the step that calls the WebView. PageClient turns WebView callbacks into listener calls and
 * sets the shared loadFailed flag on an error. onPageFinished reads that flag to choose the state
 * it reports, and onLoadNormal and onLoadError swap which view is shown.
 */
package com.sankuai.meituan.android.knb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.client.WebViewClientListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The web page the holder builds: a WebView below the title bar, its clients reporting through
 * WebClientAdapter and WebChromeClientImpl, the page's calls coming in through JsMessageBridge
 * (window.KNBBridge.sendMessage) or as "js://_" prompts.
 */
final class JsBridgeHostImpl extends JsBridgeHost {

    /** State a page reports when its main resource failed to load. */
    static final int STATE_LOAD_ERROR = 8;
    /**
     * The state onPageFinished reports when loadFailed is false.
     */
    static final int STATE_LOADED = 0;

    /**
     * Final and set only by the constructor, so it stays the same for the holder's life.
     */
    final int pageType;

    private WebViewClientListener clientListener;
    private KnbWebChromeClient chromeClient;
    private TextView errorView;
    /**
     * Set by PageClient.onReceivedError and by onLoadError, and cleared by onLoadNormal and
     * onAfterPageEvent. onPageFinished reads it, so one error during a load marks the whole load
     * as failed.
     */
    private boolean loadFailed;
    /**
     * True until loadUrl has passed one request to the listener, so only that request carries the
     * first-request flag that makes onRequest store its address.
     */
    private boolean firstRequest = true;

    JsBridgeHostImpl(Context context, int pageType) {
        super(context);
        this.pageType = pageType;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initialize() {
        // Only the first call builds the WebView; later calls keep the existing view and its
        // clients.
        if (webView != null) {
            return;
        }
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The listener must exist before PageClient is attached, because PageClient calls it
        // without a null check.
        clientListener = new WebClientAdapter(this);
        webView.setWebViewClient(new PageClient());
        // An alert goes to the host's dialog listener first. When the listener reports it has
        // shown the message, the result is confirmed here so the page's script goes on; otherwise
        // the wrapped chrome client handles the alert.
        chromeClient = new KnbWebChromeClient(this, new WebChromeClientImpl(this)) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (dialogListener != null && dialogListener.onJsAlert(url, message)) {
                    result.confirm();
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }
        };
        chromeClient.setWebView(webView);
        webView.setWebChromeClient(chromeClient);
        // Added before any page loads, because a WebView exposes an interface added later only
        // after the page is loaded again.
        webView.addJavascriptInterface(new JsMessageBridge(this), "KNBBridge");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context ctx = getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title bar is laid out only when it is itself a View. It then becomes customView and
        // is hidden at once if uiHidden is already set.
        if (titleBar instanceof View) {
            customView = (View) titleBar;
            root.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (uiHidden) {
                customView.setVisibility(View.GONE);
            }
        }
        FrameLayout content = new FrameLayout(ctx);
        // Before initialize has run there is no WebView, so the frame holds only the error text.
        if (webView != null) {
            content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The error text sits centred over the WebView and stays hidden until onLoadError.
        errorView = new TextView(ctx);
        errorView.setText(R.string.knb_load_error);
        errorView.setVisibility(View.GONE);
        content.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // A height of 0 with weight 1 gives the content all the height the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // A title and address set before the view existed are applied now. This load goes through
        // loadUrl, so it is the one flagged as first.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // The chrome client gets the result after the holder has handled it.
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The chrome client is torn down before the holder's own destroy runs.
        if (chromeClient != null) {
            chromeClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Clears the failure flag and shows the WebView in place of the error text. Either view may
     * not exist yet before onCreateView, hence the null checks.
     */
    @Override
    public void onLoadNormal() {
        loadFailed = false;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the load as failed and shows the error text in place of the WebView.
     */
    void onLoadError() {
        loadFailed = true;
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            // INVISIBLE rather than GONE keeps the WebView's size in the frame while the error
            // text shows.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs before every page event is handed to the page listener: the page's address follows the
     * WebView's.
     */
    void onBeforePageEvent() {
        // An empty WebView address, as before the first load, leaves the stored url unchanged.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            url = webView.getUrl();
        }
    }

    /**
     * Runs when a new page starts: what the last page failed with no longer counts.
     */
    void onAfterPageEvent() {
        loadFailed = false;
    }

    /**
     * Loads a request of the page with the headers it carries; the first one becomes the page's
     * address.
     */
    @Override
    public void onRequest(String url, Map<String, String> headers, boolean firstRequest) {
        // Only the first request replaces the stored url; later requests load without changing it.
        if (firstRequest) {
            this.url = url;
        }
        if (webView != null && !TextUtils.isEmpty(url)) {
            // Null headers are sent as an empty map, and an empty address loads nothing.
            webView.loadUrl(url, headers != null ? headers : new HashMap<String, String>());
        }
    }

    @Override
    public void loadUrl(String url) {
        // With no listener (before initialize) or with an empty address, the holder's own loadUrl
        // takes the call.
        if (TextUtils.isEmpty(url) || clientListener == null) {
            super.loadUrl(url);
            return;
        }
        // The flag is read and cleared before the listener is called, so a load started from
        // inside onRequest is not flagged as first again.
        boolean first = firstRequest;
        firstRequest = false;
        clientListener.onRequest(url, new HashMap<String, String>(), first);
    }

    private final class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The listener sees every URL first, and a true result keeps the WebView from loading
            // it.
            if (clientListener.shouldInterceptUrl(url)) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // http and https pages load in the WebView itself.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            // Other schemes leave the page only when whitelisted.
            if (scheme != null && clientListener.isSchemeWhiteListed(scheme)) {
                clientListener.openUri(uri);
            }
            // Every other scheme returns true, so the WebView stays on its page whether or not the
            // URI was opened. For example, "tel:123" reaches openUri only when "tel" is
            // whitelisted.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The listener hears of the new address before it hears of the start.
            clientListener.onUrlChanged(url);
            clientListener.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The flag is read once so the state, the title and onPageStateChanged all agree. For
            // example, after onReceivedError the state is 8, no title is taken and
            // onPageStateChanged gets false.
            boolean failed = loadFailed;
            clientListener.onStateChanged(failed ? STATE_LOAD_ERROR : STATE_LOADED);
            if (!failed && !TextUtils.isEmpty(view.getTitle())) {
                clientListener.onTitleChanged(view.getTitle());
            }
            clientListener.onPageFinished(url);
            clientListener.onPageStateChanged(view, url, !failed);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // onPageFinished reads this flag to report the load as failed.
            loadFailed = true;
            clientListener.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With no page listener the handshake is cancelled before the client listener is
            // called.
            if (pageListener == null) {
                handler.cancel();
            }
            clientListener.onReceivedSslError(handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The resource listener answers first. A null response leaves the request to the
            // default handling, which loads it normally.
            if (resourceListener != null) {
                WebResourceResponse response = resourceListener.shouldInterceptRequest(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
