/*
 * Reads a single pricing link from data.discountUrl into the pricingUrl field.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

public class MonthCardPricingResponse extends CommonResponse {
    public static class MonthCardPricingData {
        @SerializedName("discountUrl")
        public String pricingUrl;
    }

    @SerializedName("data")
    public MonthCardPricingData data;
}
