/*
 * Parses the request for compressing an image. A missing numeric key reads 0 and a missing string
 * reads "", so callers cannot tell a key that is absent from one given as zero or empty. A null
 * json leaves every field at its current value.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class CompressParams implements ApiParams {
    public int maxHeight;
    public int maxWidth;
    public int quality;
    public String imageFormat;
    public int type;
    public String imageUrl;

    public CompressParams() {
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        } else {
            this.maxHeight = json.optInt("maxHeight");
            this.maxWidth = json.optInt("maxWidth");
            this.quality = json.optInt("quality");
            this.imageFormat = json.optString("imageFormat");
            this.type = json.optInt("type");
            this.imageUrl = json.optString("imageUrl");
        }
    }
}
