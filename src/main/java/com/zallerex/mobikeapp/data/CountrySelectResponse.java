/*
 * Gson-mapped reply whose "object" member fills a single CountrySelectData. That object holds ints
 * for country, currency, deposits, progress, level and minimum age, plus a consent flag and a key
 * string.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;

public class CountrySelectResponse extends CommonResponse implements Serializable {
    @SerializedName("object")
    public CountrySelectData data;

    public static class CountrySelectData implements Serializable {
        /**
         * The false here and the -1 for minAge stay in place when the JSON omits these keys,
         * because Gson only assigns fields it finds; the other ints default to 0.
         */
        @SerializedName("needCollectConsent")
        public boolean needCollectConsent = false;

        @SerializedName("minAge")
        public  int minAge = -1;

        @SerializedName("progress")
        public int progress;

        @SerializedName("deposit")
        public int deposit;

        @SerializedName("country")
        public int country;

        @SerializedName("requestedDeposit")
        public int requestedDeposit;

        @SerializedName("currency")
        public int currency;

        @SerializedName("level")
        public int level;

        @SerializedName("stripePublicKey")
        public String stripePublicKey;
    }
}
