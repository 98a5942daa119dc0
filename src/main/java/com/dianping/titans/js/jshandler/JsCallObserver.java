package com.dianping.titans.js.jshandler;

import org.json.JSONObject;

/**
 * Sees every answer a handler sends back to the page.
 */
public interface JsCallObserver {
    void onCall(BaseJsHandler jsHandler, JSONObject result);
}
