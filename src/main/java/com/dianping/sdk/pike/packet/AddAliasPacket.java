/*
 * Outgoing request of type 7, sent with the command pike_add_alias, that binds an alias to a
 * business line. Its success and failure hooks log the result.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLog;
import com.dianping.sdk.pike.PikeSwitch;

import com.google.gson.annotations.SerializedName;

public class AddAliasPacket extends ActionPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 添加alias
    @SerializedName("al")
    public String alias;

    @Override
    public void onSuccess() {
        super.onSuccess();
        // The bizId is always logged, but the alias is logged only in debug mode; otherwise the
        // word "hide" takes its place.
        PikeLog.log("SendAction", String.format("add alias success, bizId: %s, alias: %s.", bizId, PikeSwitch.isDebug() ? alias : "hide"));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        // Masks the alias in the same way and adds the error code, which %s prints as a decimal.
        PikeLog.log("SendAction", String.format("add alias failed, bizId: %s, alias: %s, errCode: %s.", bizId, PikeSwitch.isDebug() ? alias : "hide", errCode));
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getCommandName() {
        return "pike_add_alias";
    }

}
