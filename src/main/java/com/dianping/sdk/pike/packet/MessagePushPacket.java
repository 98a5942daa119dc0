/*
 * Incoming push of type 14 for one message. It carries the business line, id, sender, time, offset
 * and binary payload. Success is inherited as always true.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class MessagePushPacket extends ResultPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 消息ID
    @SerializedName("m")
    public String msgId;

    // 发送方
    @SerializedName("s")
    public String sender;

    // 消息时间
    @SerializedName("t")
    public long time;

    // 消息偏移
    @SerializedName("o")
    public long offset;

    // 消息内容
    @SerializedName("c")
    public byte[] payload;

    @Override
    public int getType() {
        return 14;
    }
}
