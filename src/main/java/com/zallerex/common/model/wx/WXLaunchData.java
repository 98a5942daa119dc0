/*
 * Gson maps the JSON keys url and type onto these public Serializable fields.
 */
package com.zallerex.common.model.wx;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WXLaunchData implements Serializable {
    @SerializedName("url")
    public String url;
    @SerializedName("type")
    public int type;
}
