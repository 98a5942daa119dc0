/*
 * The callbacks the container's WebViewClient makes to its page. They cover URL decisions
 * (interception, whitelists, opening elsewhere), a load's progress from start to finish or error,
 * and changes such as the title, the state and event messages. onPageStateChanged is inherited
 * from PageStateCallback and redeclared here, and it reports whether the load succeeded.
 */
package com.sankuai.meituan.android.knb.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.Map;

/**
 * What the container's WebViewClient hands on to the page that owns it.
 */
public interface WebViewClientListener extends PageStateCallback {

    /**
     * The container calls this with the scheme of a link alone, such as "tel".
     */
    boolean isSchemeWhiteListed(String url);

    boolean isWhiteListed(String url);

    void openUri(Uri url);

    void onUrlChanged(String url);

    void onTitleChanged(String title);

    void onSubtitleChanged(String subtitle);

    void onEventMessage(String message);

    void onStateChanged(int state);

    void onRequest(String url, Map<String, String> headers, boolean firstRequest);

    boolean shouldInterceptUrl(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedSslError(SslErrorHandler handler, SslError error);

    @Override
    void onPageStateChanged(WebView webView, String url, boolean interceptSuccess);
}
