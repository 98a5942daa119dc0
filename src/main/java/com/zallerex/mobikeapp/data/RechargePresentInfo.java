/*
 * Gson model for recharge offers, where the "object" key is a list of package entries. Gson fills
 * each entry's private fields by reflection, and callers reach them through getters and setters.
 * Besides the server values (type, index, recharge and given amounts, coupon exchange id), each
 * entry has unannotated display fields: title, subtitle, tip, view type and the special flag.
 * Other code can fill these through the public setters before showing the list.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.util.List;

public class RechargePresentInfo extends CommonResponse {
    @SerializedName("object")
    public List<PackagesBean> packages;
    /**
     * Has no annotation, so its JSON key is the field name under whatever naming policy the Gson
     * instance in use applies.
     */
    public String country;

    public static class PackagesBean {
        @SerializedName("type")
        private int type;
        @SerializedName("index")
        private int index;
        @SerializedName("recharge_money")
        private int recharge_money;
        @SerializedName("given_money")
        private int given_money;
        @SerializedName("coupon_exchange_id")
        private String coupon_exchange_id;
        /**
         * This field and the display fields below have no annotation, so any JSON keys they match
         * come from the field names.
         */
        private int freeRides;
        private String title;
        private String subTitle;
        private String tip;
        /**
         * Starts false whenever the JSON has no matching key. It is public, unlike the other entry
         * fields, so callers set it directly.
         */
        public boolean isSpecial = false;
        private int viewType;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getRecharge_money() {
            return recharge_money;
        }

        public void setRecharge_money(int recharge_money) {
            this.recharge_money = recharge_money;
        }

        public int getGiven_money() {
            return given_money;
        }

        public void setGiven_money(int given_money) {
            this.given_money = given_money;
        }

        public String getCoupon_exchange_id() {
            return coupon_exchange_id;
        }

        public void setCoupon_exchange_id(String coupon_exchange_id) {
            this.coupon_exchange_id = coupon_exchange_id;
        }

        public int getFreeRides() {
            return freeRides;
        }

        public void setFreeRides(int freeRides) {
            this.freeRides = freeRides;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getTip() {
            return tip;
        }

    }
}
