/*
 * Base for replies. By default every reply reports success and never failure, and subclasses
 * narrow this by status.
 */
package com.dianping.sdk.pike.packet;

public abstract class ResultPacket extends BasePacket {

    public boolean isSuccess() {
        return true;
    }

    public boolean isFailure() {
        return false;
    }

}
