/*
 * Gson model of one banner: id, icon image URL, click URL and description, all read as strings
 * from the banner_ keys.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class UserCenterBannerMessage {
    @SerializedName("banner_id")
    public String bannerId;
    @SerializedName("banner_icon")
    public String imgUrl;
    @SerializedName("banner_click_url")
    public String clickUrl;
    @SerializedName("banner_desc")
    public String desc;
}
