/*
 * Hosts a web page in a WebView built in code and lets the page report back through a prompt-based
 * bridge. Arguments give the page address, optionally extended with a listIndex query parameter;
 * the WebView is built in onViewCreated and the address loaded in onActivityCreated. After each
 * page load a short script defines YODA_Bridge.publish, which calls window.prompt; onJsPrompt
 * accepts messages only from the scheme, host and port of the loaded address and routes them
 * either to the activity's listeners as a regional choice or to actionCallback as a response code.
 * release unregisters from the activity and destroys the WebView.
 */
package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.meituan.SafeWebView;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.FragmentDisplayer;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.util.YodaLogger;

import org.json.JSONObject;

/**
 * 展示web活动内容
 */
public class YodaWebViewFragment extends BaseFragment implements com.meituan.android.yoda.interfaces.ResultListener {

    /**
     * Set only when the host activity is a ListenerHolder; release unregisters through it and then
     * clears it.
     */
    private com.meituan.android.yoda.callbacks.ListenerHolder callback;
    /**
     * Address read from the arguments; it is also the reference origin that isFromLoadedOrigin
     * compares prompt senders against.
     */
    private String url;
    private WebView webView;
    private FrameLayout container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment as the holder's listener; release removes it again so the holder
        // keeps no reference after teardown.
        if (context instanceof com.meituan.android.yoda.callbacks.ListenerHolder) {
            callback = (com.meituan.android.yoda.callbacks.ListenerHolder) context;
            callback.setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_webview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so webView exists and url has already been parsed; a missing
        // or empty address leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTag();
        // The WebView is created in code and added to the container, so release can remove and
        // destroy it without touching the inflated layout.
        webView = new SafeWebView(getActivity());
        container = (FrameLayout) view.findViewById(R.id.yoda_webview_container);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initWebView();
    }

    @Override
    int getType() {
        return 2147483644;
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    String getPageId() {
        return null;
    }

    private void initTag() {
        tag = getClass().getSimpleName();
        parseArguments();
    }

    private void parseArguments() {
        if (getArguments() != null) {
            // Key is read as spelled; with no arguments at all url stays null and nothing is
            // loaded.
            url = getArguments().getString("wenview_url");
            String index = getArguments().getString("listIndex");
            // Example: index 3 on an address ending in /page gives /page?listIndex=3, and if the
            // address already has a query the parameter is joined with &. An empty index leaves
            // the address unchanged.
            if (!TextUtils.isEmpty(index)) {
                url = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("listIndex", index)
                        .build()
                        .toString();
            }
        }
    }

    private void dispatchRegionalChoice(JSONObject data) {
        if (getActivity() instanceof com.meituan.android.yoda.callbacks.ListenerHolder) {
            // Every listener the activity holds receives the same JSONObject; if the activity is
            // not a ListenerHolder the choice goes nowhere.
            for (com.meituan.android.yoda.interfaces.ActivityListener listener : ((com.meituan.android.yoda.callbacks.ListenerHolder) getActivity()).getListeners()) {
                listener.onRegionalChoice(data);
            }
        }
    }

    private void initWebView() {
        // Order matters: a WebView keeps a single chrome client, so because setupJsPromptHandler
        // runs after setupClients, its prompt-handling client is the one left in place.
        configureSettings();
        setupClients();
        setupJsPromptHandler();
        removeJsInterfaces();
    }

    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on both for the bridge script injected in onPageFinished and for
        // window.prompt calls to reach onJsPrompt.
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // so it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
    }

    private void setupClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Every navigation is loaded into this same WebView and reported as handled,
                    // so links never leave the fragment.
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so a page with a certificate error is not
                // shown.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Defined again on every finished load because each navigation starts a fresh
                // JavaScript context; publish(obj) makes obj the message of a prompt that
                // onJsPrompt receives.
                evaluateJs("javascript:var YODA_Bridge = {}; YODA_Bridge.publish = function (obj) { window.prompt(obj) }");
            }
        });
    }

    private void setupJsPromptHandler() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                YodaLogger.log(tag, "onJsPrompt,url:" + url + ", message:" + message);
                // Both checks must pass: a message from another origin, or one handleJsMessage
                // rejects, falls through to the default prompt handling.
                if (isFromLoadedOrigin(url) && handleJsMessage(message)) {
                    // Cancelling completes the prompt without a value, so the page's prompt call
                    // returns null and no dialog is shown.
                    result.cancel();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    private boolean isFromLoadedOrigin(String pageUrl) {
        // With no loaded address or no sender address, no message is accepted.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri expected = Uri.parse(url);
        Uri actual = Uri.parse(pageUrl);
        String expectedHost = expected.getHost();
        // Scheme and host compare case-insensitively and ports exactly; getPort gives -1 when no
        // port is written, so an https address without a port and the same address with 443
        // written out do not match.
        return expectedHost != null
                && expected.getScheme() != null
                && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && expectedHost.equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    /**
     * 移除可能存在的风险js interface
     */
    private void removeJsInterfaces() {

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onResume() {
        KeyboardUtils.hideKeyboard(getView());
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back presses while the page has history; false lets the caller handle the
        // press.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private boolean handleJsMessage(String message) {
        // Returns true only for a regionalChoice action or for a data object that Gson maps to a
        // CallbackBean; invalid JSON or a missing data object is caught and yields false.
        if (!TextUtils.isEmpty(message)) {
            CallbackBean bean = null;
            try {
                JSONObject json = new JSONObject(message);
                if (json.has("action") && "regionalChoice".equals(json.get("action"))) {
                    JSONObject data = json.getJSONObject("data");
                    // Listeners hear only choices carrying both name and code, but the fragment is
                    // popped either way.
                    if (data.has("name") && data.has("code")) {
                        dispatchRegionalChoice(data);
                    }
                    FragmentDisplayer.getInstance().popFragment(getActivity());
                    return true;
                }
                // Any other action is treated as a callback: Gson maps the data object by key, so
                // requestCode and responseCode fill the bean's fields.
                String jsonString = json.getJSONObject("data").toString();
                bean = new Gson().fromJson(jsonString, CallbackBean.class);
            } catch (Exception e) {
                // ignore messages that are not callback json
            }
            if (bean != null) {
                // Counts as handled even when no actionCallback is set.
                if (actionCallback != null) {
                    // Pairs the fragment's own requestCode with the page's responseCode.
                    actionCallback.onYodaResponse(requestCode, bean.responseCode);
                }
                return true;
            }
        }
        return false;
    }

    private void evaluateJs(String js) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        // evaluateJavascript takes plain script, so the prefix is stripped, e.g. javascript:var a
        // becomes var a; older versions run the script through loadUrl, which needs the prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4以上调用
            if (js.startsWith("javascript:")) {
                js = js.substring("javascript:".length());
            }
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands results received as a ResultListener back to the fragment's standard permission
        // and activity-result callbacks.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onShown(boolean isVisible) {
        // Hides the keyboard each time the page becomes visible, as onResume does on each resume.
        if (isVisible) {
            KeyboardUtils.hideKeyboard(webView);
        }
    }

    @Override
    void release() {
        if (callback != null) {
            callback.remove(this);
            callback = null;
        }
        container.removeAllViews();
        if (webView != null) {
            // The blank page replaces the loaded content before destroy; nulling webView keeps a
            // second release from destroying it twice.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }

    @Keep
    private static final class CallbackBean {
        String requestCode;
        String responseCode;
    }

}
