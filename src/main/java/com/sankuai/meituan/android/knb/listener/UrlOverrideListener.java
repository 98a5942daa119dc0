package com.sankuai.meituan.android.knb.listener;

/**
 * Narrow callback for hosts that only want to intercept URL loads.
 */
public interface UrlOverrideListener {
  /**
   * Give the host application a chance to take over the control when a new
   * url is about to be loaded in the current WebView.
   *
   * @param url The url to be loaded.
   * @return True if the host application wants to leave the current WebView
   * and handle the url itself, otherwise return false.
   */
  boolean shouldOverrideUrlLoading(String url);
}
