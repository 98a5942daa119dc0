/*
 * Gson model of a pay source check. The payload sits under "data" and lists products under
 * "productList". Each PaySource maps "credit" to num and carries its paySource code.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.util.List;

public class CheckPaySourceDataInfo extends CommonResponse {
    @SerializedName("data")
    public CheckPaySourceData data;

    public static class CheckPaySourceData {
        @SerializedName("productList")
        public List<PaySource> mPaySources;
    }

    public static class PaySource {
        @SerializedName("credit")
        public int num;

        @SerializedName("paySource")
        public int paySource;

    }
}
