/*
 * Parses the request for choosing photos. Every field comes from an opt accessor, so a missing
 * count reads 0, missing strings read "" and sizeType or options stay null. filter is always a
 * non-null array, empty when the key is absent. A null json returns without touching any field.
 * PhotoConvertTask checks returnType against "base64" to choose data URIs.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChooseParams implements ApiParams {
    public int count;
    public String selectedPhotos;
    public String type;
    public String returnType;
    public JSONArray sizeType;
    public String[] filter;
    public JSONObject options;

    public ChooseParams() {
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        } else {
            this.count = json.optInt("count");
            this.selectedPhotos = json.optString("selectedPhotos");
            this.type = json.optString("type");
            this.returnType = json.optString("returnType");
            this.sizeType = json.optJSONArray("sizeType");
            JSONArray filters = json.optJSONArray("filter");

            // Sized from the JSON array, so a missing array gives length 0 and the loop never
            // touches the null filters. Non-string elements are stored in their string form.
            this.filter = new String[filters == null ? 0 : filters.length()];
            for (int i = 0; i < this.filter.length; ++i) {
                this.filter[i] = filters.optString(i);
            }
            this.options = json.optJSONObject("options");
        }
    }
}
