/*
 * Outgoing request of type 29, sent with the command pike_room_pull, to fetch messages from a
 * room. It sends the last pull time and last message id as the point to read from, and count as
 * the number to pull.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class RoomPullPacket extends ActionPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 频道
    @SerializedName("r")
    public String roomId;

    // 上次拉取时间
    @SerializedName("lt")
    public long lastTime;
    /**
     * Sent under key "lm" together with lastTime as the pull point.
     */
    @SerializedName("lm")
    public String lastMessageId;

    //拉取数量
    @SerializedName("c")
    public int count;

    @Override
    public int getType() {
        return 29;
    }

    @Override
    public String getCommandName() {
        return "pike_room_pull";
    }

}
