/*
 * Describes a login response that does not extend CommonResponse, so it declares its own code,
 * message and payload fields, and it reads the payload from "object". LoginData collects account
 * figures, country, consent and age flags, a month-card marker, profile details and saved
 * addresses. Because Gson builds LoginData through its implicit no-arg constructor, the
 * initializers minAge = -1, hasMonthCard = 0 and needCollectConsent = false hold when those keys
 * are missing.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.mobikeapp.model.data.CommonlyAddress;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class LoginDataInfo {

    /**
     * Only this inner payload implements Serializable; the outer wrapper does not.
     */
    public static class LoginData implements Serializable {

        /**
         * 用户等级
         */
        @SerializedName("level")
        public int level;

        @SerializedName("progress")
        public int progress;

        /**
         * 账户余额
         */
        @SerializedName("deposit")
        public int deposit;

        //当前余额单位 1cent or 1sen
        @SerializedName("currency")
        public int currency;

        @SerializedName("requestedDeposit")
        public int requestedDeposit;

        /**
         * 用户国家
         */
        @SerializedName("country")
        public int country;

        @SerializedName("userState")
        public int userState;

        /**
         * 流程国家选择项
         */
        @SerializedName("needSelectCountry")
        public boolean countrySelect;

        //用户是否需要同意协议
        @SerializedName("needCollectConsent")
        public boolean needCollectConsent = false;

        //stripe公匙
        @SerializedName("stripePublicKey")
        public  String stripePublicKey;

        //用户是否满18岁，-1表示未知
        @SerializedName("minAge")
        public int minAge = -1;

        //月卡会员标示
        @SerializedName("hasMonthcard")
        public int hasMonthCard = 0;

        @SerializedName("username")
        public String userName;

        @SerializedName("address")
        public List<CommonlyAddress> mAddresses;

        @SerializedName("idCode")
        public String idCode;

        @SerializedName("gender")
        public int gender;

        @SerializedName("nickname")
        public String nickName;

        /**
         * The JSON key "userimage" fills userAvatar.
         */
        @SerializedName("userimage")
        public String userAvatar;

        /**
         * Free-text comment string from the profile payload, read as is.
         */
        @SerializedName("comment")
        public String comment;

        /**
         * 是否分享过
         */
        @SerializedName("Isfirstshare")
        public int shareValue;
    }

    /**
     * 返回码
     */
    @SerializedName("code")
    public int result;

    /**
     * 返回数据
     */
    @SerializedName("object")
    public LoginData data;

    /**
     * 部分接口在其他错误返回时返回的错误信息
     */
    @SerializedName("message")
    public String message;
}
