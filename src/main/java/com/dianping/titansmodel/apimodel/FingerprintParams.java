package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * What the page wants the device fingerprint for: its business and scene names.
 */
public final class FingerprintParams implements ApiParams {
    public String business;
    public String scene;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.business = json.optString("business");
        this.scene = json.optString("scene");
    }
}
