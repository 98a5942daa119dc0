/*
 * Gson model for a red packet account response. One data object holds a list of WaterList records,
 * the withdrawal limits, a bound account and profile fields. DataBean keeps most values private
 * behind getters and setters, while waterList is a public field with a getter only. DataBean can
 * also be filled from an Android Parcel, which reads a fixed sequence of values.
 */
package com.zallerex.mobikeapp.data;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class RedPacketData extends CommonResponse {

    /**
     * Private and unannotated, so Gson reads it by reflection under the field name. It stays null
     * when that key is absent.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The serialized names, including reciveStatus and reciveTime, are the wire keys. Renaming a
     * Java field is harmless, but changing an annotation value breaks parsing of that key.
     */
    public static class WaterList implements Serializable {
        @SerializedName("bikeid")
        public String bikeId;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("userid")
        public String userid;
        @SerializedName("type")
        public int type;
        @SerializedName("source")
        public int source;
        @SerializedName("remark")
        public String remark;
        @SerializedName("fee")
        public int fee;
        @SerializedName("rpWithdrawId")
        public String rpWithdrawId;
        @SerializedName("withdrawStatus")
        public int withdrawStatus;
        @SerializedName("rpWaterId")
        public String rpWaterId;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("reciveStatus")
        public int reciveStatus;
        @SerializedName("reciveTime")
        public long reciveTime;
        @SerializedName("withdrawTime")
        public long withdrawTime;
        @SerializedName("updateTime")
        public long updateTime;
        @SerializedName("read")
        public boolean read;
        @SerializedName("orderId")
        public String orderId;
        @SerializedName("country")
        public int country;
        @SerializedName("cityCode")
        public String cityCode;
    }

    public static class DataBean implements Serializable {

        public List<WaterList> waterList;


        private int total;
        private int remainTimes;
        private int withdrawMaxFee;

        private String aliacct;
        private String realname;

        /**
         * Backs both getWithdrawMaxTimesOneday and getWithdrawTimeOneDay and both matching
         * setters, so a write through either name is seen by the other.
         */
        private int withdrawTimeOneDay;
        /**
         * These are static constants, so Gson neither reads nor writes them.
         */
        public static final int WITHDRAW_WX = 0;
        public static final int WITHDRAW_ALIPAY = 1;
        /**
         * Ordered list of integer codes; it stays null when the response omits it.
         */
        private List<Integer> withdrawOrder;
        private int alreadyBind;
        private String avatar;
        private String nickName;

        /**
         * Reads total, withdrawTimeOneDay, withdrawMaxFee and remainTimes as ints, then aliacct
         * and realname as strings. Whatever wrote the Parcel must use this exact order, since a
         * Parcel has no keys. The other fields keep their defaults: null lists and strings, zero
         * ints.
         */
        protected DataBean(Parcel in) {
            total = in.readInt();
            withdrawTimeOneDay = in.readInt();
            withdrawMaxFee = in.readInt();
            remainTimes = in.readInt();
            aliacct = in.readString();
            realname = in.readString();
        }


        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getWithdrawMaxTimesOneday() {
            return withdrawTimeOneDay;
        }

        public void setWithdrawMaxTimesOneday(int withdrawMaxTimesOneday) {
            this.withdrawTimeOneDay = withdrawMaxTimesOneday;
        }

        public int getRemainTimes() {
            return remainTimes;
        }

        public void setRemainTimes(int remainTimes) {
            this.remainTimes = remainTimes;
        }

        public int getWithdrawMaxFee() {
            return withdrawMaxFee;
        }

        public void setWithdrawMaxFee(int withdrawMaxFee) {
            this.withdrawMaxFee = withdrawMaxFee;
        }

        public String getAliacct() {
            return aliacct;
        }

        public void setAliacct(String aliacct) {
            this.aliacct = aliacct;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public int getWithdrawTimeOneDay() {
            return withdrawTimeOneDay;
        }

        public void setWithdrawTimeOneDay(int withdrawTimeOneDay) {
            this.withdrawTimeOneDay = withdrawTimeOneDay;
        }

        public List<Integer> getWithdrawOrder() {
            return withdrawOrder;
        }

        public void setWithdrawOrder(List<Integer> withdrawOrder) {
            this.withdrawOrder = withdrawOrder;
        }

        public int getAlreadyBind() {
            return alreadyBind;
        }

        public void setAlreadyBind(int alreadyBind) {
            this.alreadyBind = alreadyBind;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * Returns the field's own list, so changes a caller makes to it show in this object. There
         * is no setter; assign the public field directly.
         */
        public List<WaterList> getWaterList() {
            return waterList;
        }
    }
}
