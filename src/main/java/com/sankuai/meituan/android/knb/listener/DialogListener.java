package com.sankuai.meituan.android.knb.listener;

/**
 * Lets the host show a page's alerts itself.
 */
public interface DialogListener {

    /**
     * True when the host has shown the message; the page's alert is then confirmed.
     */
    boolean onJsAlert(String url, String message);
}
