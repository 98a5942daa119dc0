package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * The order the page asks to pay: its trade number and the pay token the server issued for it.
 */
public final class PayParams implements ApiParams {
    public String tradeNo;
    public String payToken;
    public JSONObject extra;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.tradeNo = json.optString("tradeNo");
        this.payToken = json.optString("payToken");
        this.extra = json.optJSONObject("extra");
    }
}
