/*
 * Keeps a process-wide map from push id to the chat room client started under that id, so each id
 * has at most one registered client.
 */
package com.dianping.sdk.pike.chatroom;

import com.dianping.nvtunnelkit.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatRoomClientRegistry {
    private static volatile ChatRoomClientRegistry instance;

    private Map<String, ChatRoomClient> clients;

    public ChatRoomClientRegistry() {
        clients = new HashMap<>();
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static  ChatRoomClientRegistry getInstance() {
        if (instance == null) {
            synchronized (ChatRoomClientRegistry.class) {
                if (instance == null) {
                    instance = new ChatRoomClientRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * An existing client under the same key is stopped before it is replaced. Empty keys and null
     * clients are ignored.
     */
    public void register(String key, ChatRoomClient client) {
        if (StrUtils.isEmpty(key) || client == null) {
            return;
        }
        synchronized (clients) {
            if (clients.containsKey(key)) {
                ChatRoomClient last = clients.get(key);
                last.stop();
            }
            clients.put(key, client);
        }
    }

    /**
     * Removes whatever client is stored under the key.
     */
    public void unregister(String key, ChatRoomClient client) {
        if (StrUtils.isEmpty(key) || client == null) {
            return;
        }
        synchronized (clients) {
            if (clients.containsKey(key)) {
                clients.remove(key);
            }
        }
    }
}
