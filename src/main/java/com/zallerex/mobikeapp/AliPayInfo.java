/*
 * Gson model of an Alipay pay answer; the payment screen reads data.alipayOption from it once
 * isSuccessful has confirmed code 0 and non-null data.
 */
package com.zallerex.mobikeapp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to an Alipay pay request: the signed order string for the Alipay SDK, under "object".
 */
public class AliPayInfo extends ApiResult {
    @SerializedName("object")
    public AliPayData data;

    /**
     * Code 0 with an order is a success.
     */
    @Override
    public boolean isSuccessful() {
        return super.isSuccessful() && data != null;
    }

    public static class AliPayData implements Serializable {
        public String alipayOption;
    }
}
