/*
 * Outgoing acknowledgement of type 13, sent with the command pike_ack_send. It names a message by
 * id and business line and reports a status. Gson writes each field under the short key in its
 * annotation.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class AckSendPacket extends ActionPacket {

    // 消息ID
    @SerializedName("m")
    public String msgId;

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 状态
    @SerializedName("s")
    public int status;

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public String getCommandName() {
        return "pike_ack_send";
    }
}
