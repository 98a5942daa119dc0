package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * WebView callbacks forwarded to the host application.
 */
public interface WebViewEventListener extends PageListener {
  /**
   * Report an error to the host application. These errors are unrecoverable
   * (i.e. the main resource is unavailable). The errorCode parameter
   * corresponds to one of the error constants found in
   * {@link android.webkit.WebViewClient#ERROR_LOOKUP}
   *
   * @param errorCode   The error code corresponding to an ERROR_* value.
   * @param description A String description.
   * @param failingUrl  The failing URL.
   */
  void onReceivedError(int errorCode, String description,
                       String failingUrl);

  /**
   * Notify the host application that an SSL error occured while loading a
   * resource. The host application must call either handler.cancel() or
   * handler.proceed() as the SSL error will by default result in the load
   * failing. Prior to calling proceed(), the application should display a
   * UI that asks users how they want to handle the error, and have the user
   * choose whether to proceed or cancel. Webview provides an interface so
   * that the chosen answer. Note that the decision may be remembered for
   * future errors, persistently or for the current session, allowing the
   * WebView to proceed/cancel future SSL errors without signaling the
   * application. The WebView will delete any remembered decisions when the
   * method clearSslPreferences() is called.
   *
   * @param handler The SslErrorHandler responsible for cancelling
   *                processing of this error.
   * @param error   The SslError that was generated.
   */
  void onReceivedSslError(SslErrorHandler handler, SslError error);


  /**
   * Notify the host application that a page has started loading. This
   * method is called once for each main frame load so a page with iframes
   * or framesets can call onPageStarted one time for the main frame. This
   * also means that onPageStarted will not be called when the contents of
   * an embedded frame changes, i.e. clicking a link whose target is an
   * iframe.
   *
   * @param url  The url to be loaded.
   * @param favicon The favicon for this page if it already exists in the
   *                database.
   */
  void onPageStarted(String url, Bitmap favicon);

  /**
   * Give the host application a chance to take over the control when a new
   * url is about to be loaded in the current WebView. If WebViewClient is not
   * provided, by default WebView will ask Activity Manager to choose the
   * proper handler for the url. If WebViewClient is provided, returning true
   * means the host application handles the url, while returning false means
   * the current WebView handles the url.
   * Note: This method is not called for requests using the POST method.
   *
   * @param url The url to be loaded.
   * @return True if the host application wants to leave the current WebView
   * and handle the url itself, otherwise return false.
   */
  boolean shouldOverrideUrlLoading(String url);

  /**
   * Notify the host application that a page has finished loading.
   */
  void onPageFinished(String url);
}
