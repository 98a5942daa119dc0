/*
 * Gson model of a WeChat pay answer; the payment screen builds the WeChat pay request from data
 * once isSuccessful has confirmed code 0 and non-null data.
 */
package com.zallerex.mobikeapp;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.wx.WXPrepayInfo;

/**
 * The answer to a WeChat pay request: the prepay order the server signed, under "object".
 */
public class WxPayInfo extends ApiResult {
    @SerializedName("object")
    public WXPrepayInfo data;

    /**
     * Code 0 with an order is a success.
     */
    @Override
    public boolean isSuccessful() {
        return super.isSuccessful() && data != null;
    }
}
