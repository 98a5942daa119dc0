/*
 * Carries one int status that Gson maps to the JSON key wechatInstallStatus; it is zero unless set
 * or present in the parsed JSON, and the holder is serializable.
 */
package com.zallerex.mobikeapp.bridge.input;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class WeChatInstallOutput implements Serializable {

    @SerializedName("wechatInstallStatus")
    private int wechatInstallStatus;

    public final int getWechatInstallStatus() {
        return wechatInstallStatus;
    }

    public final void setWechatInstallStatus(int i) {
        wechatInstallStatus = i;
    }
}
