package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Lets the host pick the files a page asks for.
 */
public interface FileListener {

    /**
     * True when the host has taken the request and will answer filePathCallback.
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
