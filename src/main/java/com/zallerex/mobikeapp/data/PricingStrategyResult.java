/*
 * Gson model for a pricing response. The "object" key holds tips text and a list of purchasable
 * packages, each with an id, a price and a free-ride count.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class PricingStrategyResult extends CommonResponse implements Serializable {
    @SerializedName("object")
    public PricingStrategy pricingStrategy;

    public static class PricingStrategy {
        @SerializedName("tips")
        public List<String> tips;
        @SerializedName("packages")
        public List<Package> packages;
    }

    /**
     * Inside this file the name Package shadows java.lang.Package.
     */
    public static class Package {
        @SerializedName("id")
        public int id;
        @SerializedName("price")
        public int price;
        @SerializedName("freeRides")
        public int freeRides;
    }

}
