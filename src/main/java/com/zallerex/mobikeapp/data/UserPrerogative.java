/*
 * Gson model of one privilege entry: a redirect URL and an int pay source.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class UserPrerogative {
    @SerializedName("redirectUrl")
    public String redirectUrl;
    @SerializedName("paySource")
    public int paySource;
}
