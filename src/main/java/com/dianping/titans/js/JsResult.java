package com.dianping.titans.js;

import com.dianping.titansmodel.JsonConvertible;

import org.json.JSONObject;

/**
 * A result the app already has as JSON, handed to the page as it is.
 */
public class JsResult implements JsonConvertible {
    public final JSONObject json;

    public JsResult(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
