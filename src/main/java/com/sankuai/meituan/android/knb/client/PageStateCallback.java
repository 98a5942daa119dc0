/*
 * Client callback told when a WebView page's state changes, with its final URL.
 */
package com.sankuai.meituan.android.knb.client;

import android.webkit.WebView;

public interface PageStateCallback extends ClientCallback {
  void onPageStateChanged(WebView webView, String finalUrl, boolean isFirstChange);
}
