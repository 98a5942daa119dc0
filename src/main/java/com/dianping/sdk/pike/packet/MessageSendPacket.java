/*
 * Outgoing message of type 15, sent with the command pike_message_send. It is addressed to an
 * alias within a business line and carries a message id and a binary payload.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class MessageSendPacket extends ActionPacket {

    // 消息ID
    @SerializedName("m")
    public String msgId;

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 接收方
    @SerializedName("a")
    public String alias;

    // 消息内容
    @SerializedName("c")
    public byte[] payload;

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public String getCommandName() {
        return "pike_message_send";
    }

}
