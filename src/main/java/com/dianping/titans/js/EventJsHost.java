/*
 * Adds publishEvent to the JsHost contract: action names the event and data is its payload.
 */
package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * A host that can send named events to the page's subscribers.
 */
public interface EventJsHost extends JsHost {
    void publishEvent(String action, JSONObject data);
}
