/*
 * Reply of type 30 to a room pull. It returns the business line and room, the previous pull point
 * (time and message id), the time of this pull and the messages pulled. Success is inherited as
 * always true.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class RoomPullAckPacket extends ResultPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 频道
    @SerializedName("r")
    public String roomId;

    // 上次拉取时间
    @SerializedName("lt")
    public long lastTime;
    // 上次拉取的消息ID
    @SerializedName("lm")
    public String lastMessageId;

    // 拉取时间
    @SerializedName("pt")
    public long pullTime;

    /**
     * Has no initializer, so it stays null when the key is missing from the JSON.
     */
    @SerializedName("ms")
    public Collection<RoomMessage> messages;

    @Override
    public int getType() {
        return 30;
    }
}
