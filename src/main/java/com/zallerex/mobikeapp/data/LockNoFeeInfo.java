/*
 * Parses a response whose "object" key holds an auto-end-trip flag and a token into the data
 * field.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

public class LockNoFeeInfo extends CommonResponse {

    public static class LockNoFeeData {
        @SerializedName("autoEndTrip")
        public boolean autoEndTrip;
        @SerializedName("token")
        public String token;
    }

    @SerializedName("object")
    public LockNoFeeData data;
}
