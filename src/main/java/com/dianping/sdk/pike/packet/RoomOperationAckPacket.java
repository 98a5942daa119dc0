/*
 * Reply of type 32 to a room join or leave. Unlike most replies, status 0 is success, -1 is
 * failure and any other value is neither. The type reads as in the request: 1 means join, any
 * other value means leave.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class RoomOperationAckPacket extends ResultPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 频道
    @SerializedName("r")
    public String roomId;

    // 操作类型：1（加入房间）；其他（退出房间）
    @SerializedName("t")
    public int type;

    // 状态：0;-1
    @SerializedName("s")
    public int status;

    @Override
    public boolean isSuccess() {
        return status == 0;
    }

    @Override
    public boolean isFailure() {
        return status == -1;
    }

    public boolean isJoin() {
        return type == 1;
    }

    @Override
    public int getType() {
        return 32;
    }
}
