package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stands alone, not a CommonResponse, so it carries code and message itself; its inner data is
 * Serializable too.
 */
public class MagicCouponResponse implements Serializable {

    public static class MagicCouponData implements Serializable {

        @SerializedName("couponCount")
        public int couponCount;

        @SerializedName("freeDayCount")
        public int freeDayCount;

        @SerializedName("cardFreeDay")
        public int cardFreeDay;

        @SerializedName("paidCardFreeDay")
        public int paidCardFreeDay;
    }

    @SerializedName("data")
    public MagicCouponData data;

    //返回码
    @SerializedName("code")
    public int result;

    @SerializedName("message")
    public String message;

}
