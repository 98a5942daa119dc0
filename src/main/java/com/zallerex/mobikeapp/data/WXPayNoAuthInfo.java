/*
 * Holds a response whose "object" JSON entry carries a pay type string and the prepay data, with
 * names mapped through Gson's SerializedName.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.wx.WXPrepayInfo;

/**
 * 免密结果返回的实体信息
 */

public class WXPayNoAuthInfo extends CommonResponse {
    /**
     * String codes that payType can hold, kept as strings to match that field; for example, "7"
     * equals WAIT_WX_NO_AUTH_PAY.
     */
    public interface PayType{
        String NORMAL_WX_PAY = "8";
        String WAIT_WX_NO_AUTH_PAY = "7";
        String ALREADY_PAY_BY_WX_NO_AUTH = "6";
    }

    @SerializedName("object")
    public WXPayNoAuthItem data;

    public static class WXPayNoAuthItem {
        @SerializedName("payType")
        public String payType;
        @SerializedName("payData")
        public WXPrepayInfo info;
    }
}
