/*
 * One callback per finished load, with the address and whether the load succeeded.
 */
package com.sankuai.meituan.android.knb.listener;

/**
 * Told when a web page has loaded, or failed to.
 */
public interface LoadListener {
    void onLoadFinished(String url, boolean success);
}
