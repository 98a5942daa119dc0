/*
 * Empty base for WebViewEventListener, so subclasses override only the events they need. The
 * callbacks here do nothing, and shouldOverrideUrlLoading returns false, leaving each URL to the
 * WebView.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public abstract class WebViewEventAdapter implements WebViewEventListener {

  @Override
  public void onReceivedError(int errorCode, String description, String failingUrl) { }

  @Override
  public void onReceivedSslError(SslErrorHandler handler, SslError error) { }

  @Override
  public void onPageStarted(String url, Bitmap icon) { }

  @Override
  public boolean shouldOverrideUrlLoading(String url) {
    return false;
  }

  @Override
  public void onPageFinished(String url) { }

}
