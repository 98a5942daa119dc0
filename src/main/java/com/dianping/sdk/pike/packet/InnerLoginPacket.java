/*
 * Outgoing login of type 5, sent with the command pike_inner_login, that describes the client:
 * user id, client version, protocol version and app type. It also sends per-key maps of tags,
 * aliases, message offsets and labels. Both hooks log the result and hide the packet contents
 * outside debug mode.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLog;
import com.dianping.sdk.pike.PikeSwitch;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * protocolVersion is final and set to 1, so every instance sends 1 under key "p"; Gson writes
 * final instance fields.
 */
public class InnerLoginPacket extends ActionPacket {

    // user id
    @SerializedName("u")
    public String userId;

    // client version
    @SerializedName("v")
    public String clientVersion;

    // protocol version
    @SerializedName("p")
    public final int protocolVersion = 1;

    // app type
    @SerializedName("a")
    public int appType;

    // tags
    @SerializedName("ts")
    public Map<String, List<String>> tags;

    // aliases
    @SerializedName("al")
    public Map<String, List<String>> aliases;

    // 消息偏移
    @SerializedName("ms")
    public Map<String, Long> messageOffsets;

    /**
     * Labels are plain string pairs, sent under key "l".
     */
    @SerializedName("l")
    public Map<String, String> labels;

    @Override
    public void onSuccess() {
        super.onSuccess();
        // In debug mode the whole packet, including the user id and all maps, is serialized again
        // through toJson for the log; otherwise "hide" is logged.
        PikeLog.log("SendAction", String.format("inner login success, data: %s.", PikeSwitch.isDebug() ? toJson() : "hide"));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        // Masks the data in the same way and appends the error code.
        PikeLog.log("SendAction", String.format("inner login failed, data: %s, errCode %s.", PikeSwitch.isDebug() ? toJson() : "hide", errCode));
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getCommandName() {
        return "pike_inner_login";
    }

}
