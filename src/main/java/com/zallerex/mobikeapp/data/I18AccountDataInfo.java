/*
 * Holds an account summary under "data": deposit and month-card status, month-card rules and
 * picture strings, deposit and balance amounts, active days and member level. Through
 * SyncSerializable it turns itself back into JSON via JsonUtils, logging the caller first.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.sync.SyncSerializable;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class I18AccountDataInfo extends CommonResponse implements SyncSerializable, Serializable {

    /**
     * Values for depositStatus: 0 paid, 1 free, 2 unpaid.
     */
    public static final int DEPOSIT_PAIED = 0;
    public static final int DEPOSIT_FREE = 1;
    public static final int DEPOSIT_UNPAIED = 2;

    /**
     * Values for monthCardStatus; -1 is the not-supported value, so the status field can be
     * negative.
     */
    public static final int MONTH_CARD_NOT_SUPPORT = -1;
    public static final int MONTH_CARD_AVAILABLE = 1;
    public static final int MONTH_CARD_RENEW = 2;

    public static class I18AccountInfo implements Serializable {
        @SerializedName("depositStatus")
        public int depositStatus;
        @SerializedName("monthCardStatus")
        public int monthCardStatus;
        /**
         * The JSON key monthCardRulesTitle lands in autoRenewDateInfo, not in a field of the same
         * name.
         */
        @SerializedName("monthCardRulesTitle")
        public String autoRenewDateInfo;
        @SerializedName("deposit")
        public long deposit;
        @SerializedName("balance")
        public long balance;
        @SerializedName("activeDays")
        public int activeDays;
        @SerializedName("monthCardRules")
        public List<String> monthCardRules;
        @SerializedName("monthCardPictureBodyString")
        public String monthCardPictureBodyString;
        @SerializedName("monthCardPictureHeadString")
        public String monthCardPictureHeadString;
        @SerializedName("monthCardPictureTailString")
        public String monthCardPictureTailString;

        @SerializedName("memberLevel")
        public int level;
    }

    @SerializedName("data")
    public I18AccountInfo data;

    /**
     * 转换为JSON字串
     */
    @Override
    public String syncSerilizedJSONString() {
        // Records which caller asked for serialization before the whole response is converted.
        LogUtils.logCallerInvoked();
        return JsonUtils.toJson(this);
    }
}
