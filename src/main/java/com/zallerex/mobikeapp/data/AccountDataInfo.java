/*
 * Gson model of an account response. The common response fields wrap an "object" payload with the
 * user's balance, deposit, membership level, free-deposit state, month card status and wallet
 * banners. The outer and inner classes are Serializable, so a parsed result can travel in a Bundle
 * or Intent. Several Java names differ from their JSON keys, and the SerializedName values fix the
 * wire names. Renaming a field is therefore safe, but changing an annotation value is not.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;

@Deprecated
public class AccountDataInfo extends CommonResponse implements Serializable {
    @SerializedName(value = "object")
    public AccountInfo accountInfo;


    /**
     * Most flags and counts are plain ints, and their codes come from the server. This class does
     * not interpret them.
     */
    public static class AccountInfo implements Serializable {
        // 用户余额
        @SerializedName(value = "balance")
        public int balance;

        // 押金
        @SerializedName(value = "deposit")
        public int deposit;

        @SerializedName(value = "memberLevel")
        public int level;

        @SerializedName(value = "freeDeposit")
        public String freeDepositStr;

        @SerializedName(value = "expireTime")
        public long freeDepositExpireTime;

        //有效的月卡
        @SerializedName(value = "hasValidMonthCard")
        public int hasMonthlyPass;

        //月卡剩余天数
        @SerializedName(value = "monthCardRestDays")
        public int monthCardRemainDays;

        //是否可以续卡
        @SerializedName(value = "userCanRenewCard")
        public int userCanRenewCard;

        @SerializedName(value = "progress")
        public int registerProgress;

        // 活卡
        @SerializedName(value = "cardActive")
        public int cardActive;

        // 用户是否可以购买月票
        @SerializedName(value = "locationCardTrade")
        public int cardPurchasable;

        @SerializedName(value = "doesUserHaveOpportunity")
        public int doesUserHaveOpportunity;

        @SerializedName(value = "freeUserCanBuyMonthCard")
        public int cardForFreeUser;

        @SerializedName(value = "noAuthPay")
        public int WXNoAuthPay;

        @SerializedName(value = "comment")
        public String comment;

        @SerializedName(value = "paySource")
        public int paySource;

        @SerializedName(value = "monthCardHint")
        public String cardHint;

        @SerializedName(value = "monthCardBackgroundUrl")
        public String cardBg;

        @SerializedName(value = "monthCardName")
        public String cardName;

        /**
         * 微信扣款的Balance
         */
        @SerializedName(value = "wechatDeductionBalance")
        public int wechatDeductionBalance;

        @SerializedName(value = "bannerBoxButton")
        public String statusBarBtnTxt;

        @SerializedName(value = "bannerBoxMessage")
        public String statusBarMsg;

        @SerializedName(value = "bannerBoxUrl")
        public String statusClickUrl;

        /**
         * 红包总金额
         */
        @SerializedName(value = "redPacketTotal")
        public long redPacketTotal;

        @SerializedName(value = "payFreeRiderPicUrl")
        public String walletBannerImageUrl;

        @SerializedName(value = "payFreeRiderUrl")
        public String walletBannerClickUrl;

        /**
         * 免押卡总次数
         */
        @SerializedName(value = "freeUserTotalRideCount")
        public int freeRideCount;

        /**
         * 免押卡剩余次数
         */
        @SerializedName(value = "freeUserRestRideCount")
        public int restFreeRideCount;

        @SerializedName(value = "redirectUrl")
        public String redirectUrl;
    }
}
