/*
 * Three browser events the container passes to the page that owns it: file chooser requests,
 * console messages and script prompts. Each returns whether the page took the event.
 */
package com.sankuai.meituan.android.knb.client;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What the container's WebChromeClient hands on to the page that owns it.
 */
public interface WebChromeClientListener extends ClientCallback {

    /**
     * Follows WebChromeClient's rule: after returning true, filePathCallback must be answered
     * later, with null to cancel.
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    /**
     * True when the prompt was handled; the caller then confirms the result.
     */
    boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result);
}
