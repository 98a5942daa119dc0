/*
 * Describes one month card as mapped from JSON: its id, logo, name, current and original price and
 * update time.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

public class MonthCardInfo {

    /**
     * The JSON key "type" is stored in a field named month.
     */
    @SerializedName("type")
    public int month;

    @SerializedName("cardId")
    public String cardID;

    @SerializedName("logo")
    public String logo;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public long realPrice;

    @SerializedName("originPrice")
    public long originPrice;

    /**
     * Arrives as a String, not a boolean.
     */
    @SerializedName("isMember")
    public String isMember;

    @SerializedName("updTime")
    public long updateTime;

}
