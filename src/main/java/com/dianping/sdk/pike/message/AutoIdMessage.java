/*
 * Message whose id comes from a counter shared by all instances and is set when the object is
 * built; it carries either text or binary data as content. Callers cannot replace that id.
 */
package com.dianping.sdk.pike.message;

import com.dianping.sdk.pike.PikeSwitch;

import java.util.concurrent.atomic.AtomicInteger;

public class AutoIdMessage extends BaseMessage {

    /**
     * Starts at 1 and is atomic, so constructors running at the same time still get distinct ids,
     * for example 1, 2 and 3.
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);

    private String text;
    private byte[] data;

    /**
     * Goes through super.setMessageId because this class's own override throws away any value
     * passed to it.
     */
    public AutoIdMessage() {
        // 默认自增
        super.setMessageId(String.valueOf(idCounter.getAndIncrement()));
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void setMessageId(String messageId) {
        // In debug mode an attempt to set the id throws; otherwise the call does nothing and the
        // counter id stays.
        if (PikeSwitch.isDebug()) {
            throw new IllegalArgumentException("message id not support to set by biz.");
        }
    }
}
