/*
 * Models the reply to a manual campus ID photo submission. It holds a result code, an error
 * message and, under "object", two photo tokens and the mobile number tied to a duplicate
 * submission.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

public class ManualCampusVerifyDataInfo {

    @SerializedName("object")
    public CampusIDPhotoData campusIDPhotoData;

    /**
     * A non-static inner class, so each instance is bound to an enclosing
     * ManualCampusVerifyDataInfo.
     */
    public class CampusIDPhotoData {

        /**
         * 重复提交的本人手机号
         */
        @SerializedName("duplicate_mobile")
        public String duplicateMobile;

        /**
         * 图片一的 token
         */
        @SerializedName("id_photo_1_token")
        public String idPhotoOneToken;

        /**
         * 图片二的 token
         */
        @SerializedName("id_photo_2_token")
        public String idPhotoTwoToken;

    }

    /**
     * 返回码
     */
    @SerializedName("code")
    public int result;

    /**
     * 部分接口在其他错误返回时返回的错误信息
     */
    @SerializedName("message")
    public String message;
}
