package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * A host that takes messages the page posts to the app.
 */
public interface JsMessageHost extends JsHost {
    void postMessage(String type, JSONObject data);
}
