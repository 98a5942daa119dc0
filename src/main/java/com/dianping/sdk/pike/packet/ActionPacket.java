/*
 * Base for outgoing packets. It has a command name, empty by default, and success, failure and
 * sent hooks that do nothing unless a subclass overrides them.
 */
package com.dianping.sdk.pike.packet;

public abstract class ActionPacket extends BasePacket {

    public String getCommandName() {
        return "";
    }

    public void onSuccess() {
    }

    public void onFailure(int errCode) {
    }

    public void onSent() {
    }
}
