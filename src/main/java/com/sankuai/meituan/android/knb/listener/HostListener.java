/*
 * One callback that carries each message a page sends to its host app, as a string.
 */
package com.sankuai.meituan.android.knb.listener;

/**
 * Told of the messages a page sends to the app that hosts it.
 */
public interface HostListener {

    void onEventMessage(String message);
}
