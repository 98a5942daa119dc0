/*
 * Reply of type 28 to a session request. Status 0 or 1 is success, -1 is failure, and any other
 * value, such as 2, is neither.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class SessionAckPacket extends ResultPacket {

    // 状态：0、1为成功；-1为失败
    @SerializedName("s")
    public int status;

    @Override
    public boolean isSuccess() {
        return status == 0 || status == 1;
    }

    @Override
    public boolean isFailure() {
        return status == -1;
    }

    @Override
    public int getType() {
        return 28;
    }

}
