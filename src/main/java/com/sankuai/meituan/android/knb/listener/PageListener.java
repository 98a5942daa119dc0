/*
 * Callbacks that follow a page's load from start to finish or error, plus a chance to take over a
 * URL before it loads.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * The host's view of a page's loading.
 */
public interface PageListener {

    /**
     * True when the host takes the url over and the page must not load it.
     */
    boolean shouldOverrideUrlLoading(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    /**
     * Whether the load goes on depends on the handler being told to proceed or to cancel.
     */
    void onReceivedSslError(SslErrorHandler handler, SslError error);
}
