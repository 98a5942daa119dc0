/*
 * Reply of type 12 to a tag update. It carries the status, the business line and the resulting
 * tags. Only status 1 is success.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class SetTagsAckPacket extends ResultPacket {

    // 状态：1：成功
    @SerializedName("s")
    public int status;

    // 业务线
    @SerializedName("b")
    public String bizId;

    // tag
    @SerializedName("t")
    public Collection<String> tags;

    @Override
    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public int getType() {
        return 12;
    }

}
