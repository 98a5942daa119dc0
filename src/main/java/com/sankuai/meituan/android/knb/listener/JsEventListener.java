package com.sankuai.meituan.android.knb.listener;

/**
 * Told of the messages the page's script posts under the listener's event name.
 */
public interface JsEventListener extends LifecycleListener {
}
