/*
 * Result of one room pull: the cursor that ChatRoomClient sends on its next pull, an optional poll
 * interval that replaces the fetch timeout, and the messages.
 */
package com.dianping.sdk.pike.chatroom;

import java.util.ArrayList;
import java.util.List;

public class MessageFetchResult {

    public String roomId;
    public long latestTimestamp;
    public String latestMessageId;
    public long pollIntervalSeconds;
    public List<ChatRoomMessage> messages = new ArrayList<>();

    public interface FetchCallback {
        void onFetched(MessageFetchResult result);
    }
}
