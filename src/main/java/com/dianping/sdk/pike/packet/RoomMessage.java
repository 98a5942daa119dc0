/*
 * One chat entry in a room pull reply, pairing a client message id with its text.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

public class RoomMessage {

    @SerializedName("c")
    public String clientId;

    @SerializedName("m")
    public String message;

}
