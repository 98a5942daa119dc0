/*
 * Incoming push message that adds a sender, a timestamp and a binary payload to the base ids. Only
 * the payload can be read back here.
 */
package com.dianping.sdk.pike.message;

/**
 * 推送消息
 */
public class PushMessage2 extends BaseMessage {
    /**
     * 发送方
     */
    private String sender;
    /**
     * 消息时间
     */
    private long timestamp;
    /**
     * 消息payload，二进制数组
     */
    private byte[] payload;

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Keeps the caller's array reference as it is.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

}
