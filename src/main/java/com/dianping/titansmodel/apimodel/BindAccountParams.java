package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * The outside account the page asks to bind, by its type (e.g. "weixin").
 */
public final class BindAccountParams implements ApiParams {
    public String type;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.type = json.optString("type");
    }
}
