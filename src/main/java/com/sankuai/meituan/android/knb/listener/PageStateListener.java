package com.sankuai.meituan.android.knb.listener;

import com.sankuai.meituan.android.knb.client.PageStateCallback;

/**
 * A page listener that also wants to hear where the page settled.
 */
public interface PageStateListener extends PageListener, PageStateCallback {
}
