/*
 * Holds red-dot counters for the mocoin and coupon entries under "data". It extends no base
 * response, so it keeps its own result code and message.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class MobeanRedPointInfo {

    public static class MobeanRedPointData {
        /**
         * mobean红点
         */
        @SerializedName("mocoin")
        public int mocoin;

        /**
         * 优惠券红点
         */
        @SerializedName("coupon")
        public int coupon;
    }

    /**
     * 返回码
     */
    @SerializedName("code")
    public int result;

    @SerializedName("data")
    public MobeanRedPointData data;

    /**
     * 部分接口在其他错误返回时返回的错误信息
     */
    @SerializedName("message")
    public String message;
}
