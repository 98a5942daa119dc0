/*
 * Reply of type 24 to a business-line login. Only status 1 is success; any other status is neither
 * success nor failure, because isFailure is inherited as false.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class BizLoginAckPacket extends ResultPacket {

    // 业务线
    @SerializedName("b")
    public String bizId;

    // 状态：1：成功
    @SerializedName("s")
    public int status;

    @Override
    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public int getType() {
        return 24;
    }

}
