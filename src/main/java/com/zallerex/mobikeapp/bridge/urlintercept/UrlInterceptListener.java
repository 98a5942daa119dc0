/*
 * Decides per web view whether to intercept, then receives plain URLs and page URLs with their web
 * view.
 */
package com.zallerex.mobikeapp.bridge.urlintercept;

import com.zallerex.mobikeapp.web.BaseWebView;

public interface UrlInterceptListener {
    boolean shouldIntercept(BaseWebView baseWebView);

    void onUrl(String url);

    void onPageUrl(BaseWebView webView, String url);
}
