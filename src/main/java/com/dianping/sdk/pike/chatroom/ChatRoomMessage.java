/*
 * Carries one chat message delivered to a MessagesListener: its content, sender, creation time and
 * message id.
 */
package com.dianping.sdk.pike.chatroom;

public class ChatRoomMessage {

    private String content;
    private String messageId;
    /**
     * Kept as a string exactly as delivered; nothing here parses it.
     */
    private String createdAt;
    private String sender;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
