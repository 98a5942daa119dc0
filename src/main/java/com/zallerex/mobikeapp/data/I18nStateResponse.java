/*
 * Carries server-side switches and user states under "data" as plain ints, and I18nState turns
 * them into the yes-or-no questions the app asks. Most helpers compare one field with 1. The
 * obEmailState and invoiceInfo helpers test bits instead, and trialPeriodEnable needs the value 3.
 * The outer class adds constant sets for deposit modes, deposit payment states, ID verification
 * results and ID verification switch levels. Like the other sync responses, it writes itself back
 * to JSON via JsonUtils.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.sync.SyncSerializable;

import java.io.Serializable;

public class I18nStateResponse extends CommonResponse implements SyncSerializable, Serializable {

    public static class I18nState implements Serializable {

        @SerializedName("obState")
        public int obState;
        @SerializedName("userState")
        public int userState; //yandex 拒绝黑名单用户
        @SerializedName("monthcardUserPriceSWState")
        public int monthcardUserPriceSWState;
        @SerializedName("ccAntiFraudFields")
        public int ccAntiFraudFields;
        @SerializedName("subscriptionSWState")
        public int subscriptionSWState;
        @SerializedName("parkingState")
        public int parkingState;
        @SerializedName("userIdVerificationState")
        public int userIdVerificationState;
        @SerializedName("privacySWState")
        public int privacySWState;
        @SerializedName("userSubscriptionState")
        public int userSubscriptionState;
        @SerializedName("subscriptionTipSWState")
        public int subscriptionTipSWState;
        @SerializedName("idVerificationSwitch")
        public int idVerificationSwitch;
        @SerializedName("invoiceInfo")
        public int invoiceInfo;
        @SerializedName("depositFreeState")
        public int depositFreeState;
        @SerializedName("depositPayState")
        public int depositPayState;
        @SerializedName("privacyCollectState")
        public int privacyCollectState;
        /**
         * Read from unlockBlueToothSWState; the field shares its name with the blueToothUnlock()
         * method, which tests it for 1.
         */
        @SerializedName("unlockBlueToothSWState")
        public int blueToothUnlock;
        @SerializedName("needCreditCard")
        public int requireCreditCard;
        @SerializedName("obEmailState")
        public int obEmailState;
        @SerializedName("unlockPositiveBalanceSWState")
        public int positiveBalanceToUnlock;
        @SerializedName("trialPeriodState")
        public int trialPeriodState;
        @SerializedName("consentState")
        public int consentState;
        /**
         * The only field here parsed as a boolean rather than an int.
         */
        @SerializedName("creditScoreEnabled")
        public boolean isCreditScoreEnabled;

        /**
         * Tests bit 0 only: obEmailState 5 (binary 101) gives true, 4 (binary 100) gives false.
         */
        public boolean emailCreateEnable() { //是否支持email创建用户
            return (obEmailState & 1) > 0;
        }

        public boolean pwdCreateEnable() { //是否支持password创建用户
            return (obEmailState & 1) > 0;
        }

        //是否要上报OB完成
        public boolean shouldReportOBFinish() {
            // True only while bit 3 (value 8) is clear: obEmailState 9 returns false, 1 returns
            // true.
            return (obEmailState & 8) == 0;
        }

        //是否注册时需要绑卡
        public boolean requireCreditCard() {
            return requireCreditCard == 1;
        }

        //是否支持蓝牙开锁
        public boolean blueToothUnlock() {
            return blueToothUnlock == 1;
        }

        //开锁时是否需要余额为正
        public boolean positiveBalanceToUnlock() {
            return positiveBalanceToUnlock == 1;
        }

        //subscription开关
        public boolean shouldPopupAutoRenewalReminder() {
            // Needs both the switch at 1 and userSubscriptionState still 0; for example 1 and 2
            // give false.
            return subscriptionSWState == 1 && userSubscriptionState == 0;
        }

        //OB开关
        public boolean shouldPopupMembershipAcquireOnOB() { return obState == 1;}

        /**
         * True only for exactly 1; any other value, including 2, counts as off.
         */
        public boolean shouldPopupCannotAutoRenwal() { return subscriptionTipSWState == 1; }

        //是否有receipt入口
        public boolean receiptEntryEnabled() { return (invoiceInfo & 0x001F) > 0; }

        public boolean shouldShowInfoCollectInProfilePage() {
            return privacySWState == 1;
        }

        public boolean shouldAskForUserInfoCollection() {
            return privacyCollectState == 1;
        }

        public boolean shouldPopupYandexDenied() {
            return userState == 1;
        }

        public boolean trialPeriodEnable() {
            // Only the value 3 enables the trial; 1 or 2 read as disabled.
            return trialPeriodState == 3;
        }

        /**
         * Reads the same field as positiveBalanceToUnlock(), so the two answers always match.
         */
        public boolean shouldPopTopupPage() {
            return positiveBalanceToUnlock == 1;
        }
    }

    /**
     * Deposit mode values are distinct powers of two: 1, 2, 4 and 8.
     */
    public static final int DEPOSIT_NEEDED = 1;
    public static final int DEPOSIT_FREE = 2;
    public static final int DEPOSIT_MONTH_CARD = 4;
    public static final int DEPOSIT_TRIAL = 8;

    /**
     * Deposit payment states run from 1 to 3 and reuse the numbers 1 and 2 from the deposit modes
     * above, so which set applies depends on the field being read.
     */
    public static final int DEPOSIT_UNPAID = 1;
    public static final int DEPOSIT_PAID = 2;
    public static final int DEPOSIT_REFUNDED = 3;

    /**
     * ID verification results run from 0 (failed) to 3 (passed).
     */
    public static final int IDVERIFY_RES_FAILED = 0;
    public static final int IDVERIFY_RES_SUBMITTED = 1;
    public static final int IDVERIFY_RES_REJECTED = 2;
    public static final int IDVERIFY_RES_PASSED = 3;

    /**
     * Levels of the ID verification switch; 0 turns it off.
     */
    public static final int IDVERIFY_OFF = 0;
    public static final int IDVERIFY_ON_LOCK_IRRELEVANT = 1;
    public static final int IDVERIFY_ON_LOCK_RELEVANT = 2;

    @SerializedName("data")
    public I18nState data;

    @Override
    public String syncSerilizedJSONString() {
        LogUtils.logCallerInvoked();
        return JsonUtils.toJson(this);
    }
}
