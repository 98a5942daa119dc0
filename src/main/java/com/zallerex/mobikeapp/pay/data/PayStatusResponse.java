/*
 * Maps a status response with Gson: the JSON "object" array becomes a list of entries, each
 * holding currency, payment id, source, status and type.
 */
package com.zallerex.mobikeapp.pay.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

import mt.protect.MTProtect;

@MTProtect(withInner = true)
public class PayStatusResponse extends CommonResponse {

    @MTProtect(withInner = true)
    public static class PayStatusData implements Serializable {
        @SerializedName("currency")
        public int currency;
        /**
         * The JSON key payId is read into the field orderId, so the field name differs from the
         * wire name.
         */
        @SerializedName("payId")
        public String orderId;
        @SerializedName("paysource")
        public String source;
        @SerializedName("status")
        public int status;
        @SerializedName("paytype")
        public String type;
    }

    @SerializedName("object")
    public List<PayStatusData> data;
}
