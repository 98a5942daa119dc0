package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * What the page asks to share, and on which channels (a bit set; 0 lets the user pick).
 */
public final class ShareParams implements ApiParams {
    public String title;
    public String desc;
    public String image;
    public String url;
    public int channel;
    public JSONObject extra;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.title = json.optString("title");
        this.desc = json.optString("desc");
        this.image = json.optString("image");
        this.url = json.optString("url");
        this.channel = json.optInt("channel");
        this.extra = json.optJSONObject("extra");
    }
}
