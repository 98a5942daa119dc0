/*
 * Outgoing chat message of type 27 to a room, sent with the command pike_chat_msg_send. It carries
 * the business line, room, author, text, a priority and a client-side message id.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Priority is a byte, so only values from -128 to 127 can be sent.
 */
public class ChatMessageSendPacket extends ActionPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 频道
    @SerializedName("r")
    public String roomId;

    // 用户ID
    @SerializedName("a")
    public String author;

    // 消息内容
    @SerializedName("m")
    public String message;

    // 优先级
    @SerializedName("p")
    public byte priority;

    // 消息ID
    @SerializedName("c")
    public String clientId;

    @Override
    public int getType() {
        return 27;
    }

    @Override
    public String getCommandName() {
        return "pike_chat_msg_send";
    }

}
