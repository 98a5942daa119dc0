/*
 * Models the response that offers ways to acquire membership, all nested under "data". It carries
 * a list of I18nDepositCard offers, one separate I18MemshipAcquireCardInfo and a flag for
 * month-card support. Each offer's cardType should match one of the six constants declared on
 * I18nDepositCard. Both card types carry an original and a discounted price as long values.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class I18MemshipAcquireDataInfo extends CommonResponse implements Serializable {

    public static class I18MemshipAcquireInfo implements Serializable {

        public static class I18nDepositCard implements Serializable {

          /**
           * Values for cardType, from 1 (MONTHCARD) through 6 (COUPON); any other number matches
           * none of them.
           */
          public static final int MONTHCARD = 1;
          public static final int DEPOSIT = 2;
          public static final int TRIAL = 3;
          public static final int NORMAL_DEPOSIT = 4;
          public static final int NORMAL_TOPUP = 5;
          public static final int COUPON = 6;

          @SerializedName("cardId")
          public String cardId;
          @SerializedName("title")
          public String title;
          @SerializedName("subTitle")
          public String subTitle;
          @SerializedName("originPrice")
          public long originPrice;//原价
          @SerializedName("price")
          public long price;//优惠价
          @SerializedName("cardType")
          public int cardType;
          @SerializedName("tips")
          public List<String> tips;
        }

        /**
         * A single card entry, separate from the cardInfos list, with a count in amount plus
         * validity and recommendation flags.
         */
        public static class I18MemshipAcquireCardInfo implements Serializable {

          @SerializedName("cardId")
          public String cardId;
          @SerializedName("price")
          public long price;
          @SerializedName("originPrice")
          public long originPrice;
          @SerializedName("amount")
          public int amount;
          @SerializedName("isValid")
          public boolean isValid;
          @SerializedName("recommend")
          public boolean recommend;
          @SerializedName("tips")
          public List<String> tips;
        }

        @SerializedName("cardInfos")
        public List<I18nDepositCard> cardInfos;//deposit card 集合

        @SerializedName("cardInfo")
        public I18MemshipAcquireCardInfo cardInfo;

        /**
         * Primitive boolean, so a missing key reads as false.
         */
        @SerializedName("supportMonthCard")
        public boolean supportMonthCard;//是否支持月卡
    }

    @SerializedName("data")
    public I18MemshipAcquireInfo data;
}
