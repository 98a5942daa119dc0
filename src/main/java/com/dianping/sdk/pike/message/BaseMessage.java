/*
 * Shared base for messages, holding a business-line id and a message id; both stay null until set.
 */
package com.dianping.sdk.pike.message;

/**
 * 消息基类
 */
public abstract class BaseMessage {
    /**
     * 业务ID
     */
    private String bizId;
    /**
     * 消息ID
     */
    private String messageId;

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Subclasses can override this to keep callers from choosing the id.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public BaseMessage() {
    }
}
