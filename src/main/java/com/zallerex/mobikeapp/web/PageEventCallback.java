/*
 * Callbacks for page events, each given the URL of the page involved.
 */
package com.zallerex.mobikeapp.web;

/**
 * Page Event Callback
 */
public interface PageEventCallback {
    public void onOpenPage(String url);
    public void onClose(String url);
    public void onShare(String url);
    public void onRefresh(String url);
    public void onError(String url);
}
