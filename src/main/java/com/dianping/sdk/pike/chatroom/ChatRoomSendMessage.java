/*
 * Outgoing chat message for ChatRoomClient.sendMessageWithCallback, which copies its alias,
 * message id, content and priority into the send packet. Each instance takes its message id from a
 * static counter, so ids are distinct within one process run and start at 1.
 */
package com.dianping.sdk.pike.chatroom;

import com.dianping.sdk.pike.PikeSwitch;
import com.dianping.sdk.pike.message.BaseMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class ChatRoomSendMessage extends BaseMessage {

    private String content;
    private String alias;
    private Priority priority;

    /**
     * Shared by all instances; getAndIncrement keeps ids distinct even when messages are created
     * on several threads.
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);

    public ChatRoomSendMessage() {
        super.setMessageId(String.valueOf(idCounter.getAndIncrement()));
        // Defaults to ORDINARY; no setter is shown.
        priority = Priority.ORDINARY;
    }

    /**
     * 聊天室中别名
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Priority getPriority() {
        return priority;
    }

    // Message ids come from the counter above; callers may not set them while the switch is on.
    @Override
    public void setMessageId(String messageId) {
        if (PikeSwitch.forbidBizMessageId()) {
            throw new IllegalArgumentException("message id not support to set by biz.");
        }
    }

    /**
     * getValue() is what goes on the wire, cast to a byte.
     */
    public enum Priority {

        ORDINARY(1),
        IMPORTENT(2)
        ;

        private int value;

        public int getValue() {
            return value;
        }

        Priority(int value) {
            this.value = value;
        }
    }

}
