/*
 * Outgoing logout of type 23 for one business line, sent with the command pike_biz_id_logout. Its
 * hooks log the bizId without masking it.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLog;

import com.google.gson.annotations.SerializedName;

public class BizLogoutPacket extends ActionPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLog.log("SendAction", String.format("logout bizId success, bizId: %s.", bizId));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        // The failure log also records the error code that was passed to onFailure.
        PikeLog.log("SendAction", String.format("logout bizId failed, bizId: %s, errCode: %s.", bizId, errCode));
    }

    @Override
    public int getType() {
        return 23;
    }

    @Override
    public String getCommandName() {
        return "pike_biz_id_logout";
    }

}
