/*
 * Gson fills these public fields from the server's JSON by the keys in @SerializedName; being
 * Serializable, an instance can be put whole into an Intent extra.
 */
package com.zallerex.common.model.wx;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped WeChat prepay order, as the server signs it: what a WeChat pay request is built from.
 */
public class WXPrepayInfo implements Serializable {
    @SerializedName("appid")
    public String appId;
    @SerializedName("partnerid")
    public String partnerId;
    @SerializedName("prepayid")
    public String prepayId;
    /**
     * package is a Java keyword, hence packageValue.
     */
    @SerializedName("package")
    public String packageValue;
    @SerializedName("noncestr")
    public String nonceStr;
    @SerializedName("timestamp")
    public String timeStamp;
    @SerializedName("sign")
    public String sign;
}
