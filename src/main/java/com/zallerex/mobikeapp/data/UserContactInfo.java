/*
 * Gson model that reads a red dot count from data.red_point.mine into messageMine. Any level
 * missing from the JSON leaves its field null.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

@Deprecated
public class UserContactInfo extends CommonResponse {
    @SerializedName("data")
    public UserContactData data;

    public static class UserContactData {
        @SerializedName("red_point")
        public MessageRedDot redDot;
    }

    public static class MessageRedDot {
        @SerializedName("mine")
        public int messageMine;
    }
}
