/*
 * Maps the month card list response: under "data" sit the discount settings, the MonthCardInfo
 * cards and a balance section of type BalanceCompose, with code and message beside them.
 * DiscountInfo keeps the banner and tip visibility flags apart from the texts and link they go
 * with.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthCardListInfo {

    public static class MonthCardData {
        @SerializedName("discountInfo")
        public DiscountInfo discountInfo;
        @SerializedName("cards")
        public List<MonthCardInfo> monthCards;
        /**
         * The "balance" key maps to a BalanceCompose object.
         */
        @SerializedName("balance")
        public BalanceCompose balanceCompose;
    }

    public static class DiscountInfo {
        @SerializedName("hasDiscount")
        public boolean hasDiscount;
        @SerializedName("showBanner")
        public boolean showBanner;
        @SerializedName("showTips")
        public boolean showTips;
        /**
         * The JSON keys "msg" and "submsg" become message and subMessage.
         */
        @SerializedName("msg")
        public String message;
        @SerializedName("url")
        public String discountUrl;
        @SerializedName("tips")
        public String tips;
        @SerializedName("submsg")
        public String subMessage;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public MonthCardData data;
}
