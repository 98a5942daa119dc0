/*
 * Gson model for a user's membership state. The object key holds the role, level, registration
 * progress and free-ride counts, plus membership plan details with their configuration and card
 * package. It also holds a second membership object, the link to a master account, and purchase
 * and auto-pay values. isMaster and isChild read the link role to classify the account.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;

@Deprecated
public class UserDataMemberInfo extends CommonResponse implements Serializable {
    @SerializedName("object")
    public UserMemberInfo accountInfo;

    /**
     * Each field defaults to 0, false or null when the JSON omits its key, since Gson leaves
     * fields unset for absent keys.
     */
    public static class UserMemberInfo implements Serializable {
        @SerializedName("roleName")
        public String roleName;
        @SerializedName("memberLevel")
        public int level;
        @SerializedName("comment")
        public String comment;
        @SerializedName("progress")
        public int registerProgress;

        @SerializedName("freeUserTotalRideCount")
        public int freeRideCount;
        @SerializedName("freeUserRestRideCount")
        public int restFreeRideCount;

        @SerializedName("mvp")
        public MVP mvp;
        @SerializedName("obMvpInfo")
        public MOBMvpInfo obMvpInfo;

        @SerializedName("userConnectionRole")
        public int userConnectionRole; //1-主账号;2-子账号

        @SerializedName("slaveCount")
        public int slaveCount; //子账号个数

        @SerializedName("parent")
        public AccountParent parent;

        /**
         * buyMvp, oldMvpMoney, newMvpMoney and autoPay are plain ints from the JSON. The last
         * three names reappear, unannotated, in MvpUserConfig.
         */
        @SerializedName("buyMvp")
        public int buyMvp;
        @SerializedName("oldMvpMoney")
        public int oldMvpMoney;
        @SerializedName("newMvpMoney")
        public int newMvpMoney;
        @SerializedName("autoPay")
        public int autoPay;
        /**
         * Only 1 means master and only 2 means child; 0 or any other value makes both checks
         * false.
         */
        public boolean isMaster() {
            return userConnectionRole == 1;
        }
        public boolean isChild() {
            return userConnectionRole == 2;
        }
    }

    public static class MVP implements Serializable {
        /**
         * This code belongs to the plan object and is separate from the response code that
         * UserDataMemberInfo inherits.
         */
        @SerializedName("code")
        public int code;
        @SerializedName("money")
        public int money;
        @SerializedName("freeDespoint")
        public int freeDespoint;
        @SerializedName("expireDay")
        public int expireDay;
        @SerializedName("expireTime")
        public long expireTime;
        @SerializedName("renewFlag")
        public int renewFlag;
        @SerializedName("limitRidingCount")
        public int limitRidingCount;
        @SerializedName("ridingMoney")
        public int ridingMoney;
        /**
         * This object and cardDetail are null when their keys are absent, so check them before
         * reading their fields.
         */
        @SerializedName("mvpUserConfig")
        public MvpUserConfig mvpUserConfig;
        @SerializedName("renewDay")
        public int renewDay;
        @SerializedName("showMvpBanner")
        public int showMvpBanner;
        @SerializedName("cardDetail")
        public CardDetail cardDetail;
        @SerializedName("continueRiding")
        public String continueRiding;
        @SerializedName("mvpNewUserexpireTitle")
        public String mvpNewUserexpireTitle;

    }

    public static class MvpUserConfig implements Serializable {
        @SerializedName("limitRidingCount")
        public int limitRidingCount;
        @SerializedName("status")
        public int status;
        @SerializedName("money")
        public int money;
        @SerializedName("mvpMoney")
        public int mvpMoney;
        @SerializedName("weekRidingCount")
        public int weekRidingCount;
        /**
         * These three have no annotation, so they are read under their field names, which match
         * the annotated names in UserMemberInfo.
         */
        public int oldMvpMoney;
        public int newMvpMoney;
        public int autoPay;
    }

    public static class CardDetail implements Serializable {
        @SerializedName("packageRemainCount")
        public int packageRemainCount; // 剩余可用次数
        @SerializedName("packageExpireTime")
        public long packageExpireTime;  // 有效期截止日期
        @SerializedName("alreadyUsedCount")
        public int alreadyUsedCount; // 已用次数
        @SerializedName("packageCount")
        public int packageCount; // 总次数
        @SerializedName("packageExpireDay")
        public int packageExpireDay;
        @SerializedName("firstExpireDay")
        public int firstExpireDay;
        @SerializedName("secondExpireDay")
        public int secondExpireDay;
        @SerializedName("showCardBanner")
        public int showCardBanner;
        @SerializedName("renewCard")
        public int renewCard;
    }

    public static class AccountParent implements Serializable {
        @SerializedName("masterId")
        public String masterUserId;

        @SerializedName("masterPhone")
        public String masterPhone;

        /**
         * These flags are booleans read from the wire; a missing key leaves them false.
         */
        @SerializedName("walletShared")
        public boolean shareWallet;

        @SerializedName("monthCardShared")
        public boolean shareMonthCard;

        @SerializedName("depositShared")
        public boolean shareDeposit;
    }

}
