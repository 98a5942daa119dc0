/*
 * Reply of type 26 that carries only a status. Status 1 is success, and any other value is neither
 * success nor failure.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class ChannelAckPacket extends ResultPacket {

    // 状态：1：成功
    @SerializedName("s")
    public int status;

    @Override
    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public int getType() {
        return 26;
    }

}
