/*
 * Wraps a list of MonthCardInfo found under data.cards, together with the response code and
 * message.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthCardDetail {
    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public DataCardList mData;


    public static class DataCardList{

        /**
         * Null when the cards key is missing.
         */
        @SerializedName("cards")
        public List<MonthCardInfo> cards;

    }
}
