/*
 * Serialized under keys b, t and o with packet type 11. The command name follows operation, so any
 * value other than 1, not just 0, reads as unbind.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Binds (operation 1) or unbinds (operation 0) a tag of a biz; answered by SetTagsAckPacket.
 */
public class TagPacket extends ActionPacket {

    @SerializedName("b")
    public String bizId;

    @SerializedName("t")
    public String tag;

    @SerializedName("o")
    public int operation;

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public String getCommandName() {
        return operation == 1 ? "pike_bind_tag" : "pike_unbind_tag";
    }
}
