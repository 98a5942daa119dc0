/*
 * Parses the localIds string from a request. It reads "" when the key is missing, and a null json
 * leaves the field untouched.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class LocalIdsParams implements ApiParams {
    public String localIds;

    public LocalIdsParams() {
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        } else {
            this.localIds = json.optString("localIds");
        }
    }
}
