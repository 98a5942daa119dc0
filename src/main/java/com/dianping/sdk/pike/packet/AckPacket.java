/*
 * Gson maps the short keys r, rt and d onto the fields. data stays a raw string, to be parsed
 * again according to resultType.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a sent packet: the request id it answers, the type of the result packet,
 * and that packet's JSON.
 */
public class AckPacket extends BasePacket {

    @SerializedName("r")
    public String requestId;

    @SerializedName("rt")
    public int resultType;

    @SerializedName("d")
    public String data;

    @Override
    public int getType() {
        return 2;
    }
}
