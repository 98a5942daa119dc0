/*
 * Outgoing room operation of type 31 that joins or leaves a room based on the type field: 1 joins
 * and any other value leaves. The command name and the logs both follow that field.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLog;

import com.google.gson.annotations.SerializedName;

public class RoomJoinPacket extends ActionPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 频道
    @SerializedName("r")
    public String roomId;

    // 操作类型：1（加入房间）；其他（退出房间）
    @SerializedName("t")
    public int type;

    @Override
    public String getCommandName() {
        // For example, type 1 gives pike_join_room, while 0 or 2 give pike_leave_room.
        return isJoin() ? "pike_join_room" : "pike_leave_room";
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Logs the bizId, the roomId and the raw type, so joins and leaves can be told apart.
        PikeLog.log("SendAction", String.format("chatroom join opt succeed, bizId: %s, roomId: %s, type: %s.", bizId, roomId, type));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLog.log("SendAction", String.format("chatroom join opt failed, bizId: %s, roomId: %s, type: %s.", bizId, roomId, type));
    }

    public boolean isJoin() {
        // Uses the same rule as the command name, so the two always agree.
        return type == 1;
    }

    @Override
    public int getType() {
        return 31;
    }
}
