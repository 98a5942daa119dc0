/*
 * Maps a response whose "data" key is a list of riding-plan cards. Each card carries an id, an
 * amount, discounted and original prices, an effective duration, validity and recommendation flags
 * and tip lines.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class I18RidingPlanCardInfo extends CommonResponse implements Serializable {
    public static class RidingPlanCard implements Serializable {

        @SerializedName("cardId")
        public String cardId;
        @SerializedName("amount")
        public long amount;
        @SerializedName("price")
        public long price;//优惠价
        @SerializedName("originPrice")
        public long originPrice;//原价
        @SerializedName("effectiveDuration")
        public int effectiveDuration;
        @SerializedName("isValid")
        public boolean isValid;
        @SerializedName("recommend")
        public boolean recommend;
        @SerializedName("tips")
        public List<String> tips;
    }

    /**
     * Null if the key is absent; an empty JSON array gives an empty list.
     */
    @SerializedName("data")
    public List<RidingPlanCard> data;
}
