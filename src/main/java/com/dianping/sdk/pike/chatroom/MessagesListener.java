/*
 * Receives each batch the client accepts for its joined room.
 */
package com.dianping.sdk.pike.chatroom;

import java.util.List;

public interface MessagesListener {

    void onMessages(List<ChatRoomMessage> messages);
}
