/*
 * Gson model for a user info response. It reads its own code and message instead of inheriting the
 * shared response fields. Its object holds counters, ride totals, balance, credit data, privilege
 * links and feature switches.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class UserInfo {
    /**
     * The JSON code key is read into result.
     */
    @SerializedName("code")
    public int result;
    @SerializedName("message")
    public String message;
    @SerializedName("object")
    public UserInfoData data;

    public static class UserInfoData {
        @SerializedName("new_message")
        public int newMessage;

        @SerializedName("reqTimes")
        public long times;

        @SerializedName("totalMoCoin")
        public long totalMoCoin;
        /**
         * Blank lines between an annotation and its field make no difference; the annotation still
         * applies to coupons.
         */
        @SerializedName("coupons")

        public int coupons;
        @SerializedName("totalMotion")

        public long totalMotion;
        @SerializedName("totalHeat")

        public long totalHeat;
        @SerializedName("totalEfficiency")
        public long totalEfficient;

        @SerializedName("distance")

        public double rideDistance;
        @SerializedName("kcal")
        public double energyConsumption;
        @SerializedName("carbon")

        public double carbon;

        @SerializedName("credits")

        public int credits;
        @SerializedName("balance")

        public int balance;
        /**
         * List of UserPrerogative entries from the privilege key; null when the key is absent.
         */
        @SerializedName("privilege")
        public List<UserPrerogative> prerogative;
        @SerializedName("creditLevel")
        public int creditLevel;
        @SerializedName("creditValue")
        public String creditValue;


        //Mo豆开关
        @SerializedName("modouOn")
        public int modouOn;
        /**
         * An int flag beside modouOn. Neither is read as a boolean here, so callers compare the
         * number.
         */
        @SerializedName("modouSupport")
        public int modouSupport;


        @SerializedName("appMocoinShowEnabled")
        public boolean appMocoinShowEnabled;

        @SerializedName("displayDriverCertEntrance")
        public boolean displayDriverCertEntrance;
        @SerializedName("mallEnabled")
        public boolean mallEnabled;
    }

}
