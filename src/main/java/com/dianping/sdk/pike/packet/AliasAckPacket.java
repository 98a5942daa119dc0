/*
 * Server reply of type 8 to alias requests. It carries a status, the business line and the
 * resulting aliases.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class AliasAckPacket extends ResultPacket {

    // 状态：1：成功
    @SerializedName("s")
    public int status;

    // 业务线
    @SerializedName("b")
    public String bizId;

    // alias
    @SerializedName("al")
    public Collection<String> aliases;

    @Override
    public boolean isSuccess() {
        // Only status 1 counts as success. isFailure keeps the base value false, so a status of 0
        // is neither success nor failure.
        return status == 1;
    }

    @Override
    public int getType() {
        return 8;
    }

}
