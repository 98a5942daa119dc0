package com.sankuai.meituan.android.knb.listener;

import android.webkit.WebResourceResponse;

/**
 * Lets the host answer a page's resource requests itself.
 */
public interface ResourceListener {

    /**
     * The response for url, or null to let the page load it.
     */
    WebResourceResponse shouldInterceptRequest(String url);
}
