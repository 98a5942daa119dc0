package com.zallerex.mobikeapp.bridge.urlintercept;

import com.zallerex.mobikeapp.web.BaseWebView;

/**
 * Lets a web view decide whether to intercept, then receives intercepted URLs.
 */
public interface UrlInterceptListener {
    boolean shouldIntercept(BaseWebView baseWebView);

    void onUrl(String str);

    void onPageUrl(BaseWebView baseWebView, String str);
}
