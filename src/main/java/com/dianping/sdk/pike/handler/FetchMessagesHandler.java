/*
 * Filters pulled room messages before the base handler handles the result. A message whose
 * room-and-id key has been seen before is removed, so pulls that overlap do not deliver it twice.
 * Seen keys are kept in an insertion-ordered set limited to 1000 entries, and the oldest are
 * evicted first.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.utils.StrUtils;
import com.dianping.sdk.pike.PikeLog;
import com.dianping.sdk.pike.packet.RoomMessage;
import com.dianping.sdk.pike.packet.RoomPullAckPacket;
import com.dianping.sdk.pike.service.PushService;
import com.dianping.sdk.pike.service.SendTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FetchMessagesHandler extends BaseHandler<RoomPullAckPacket> {

    private final Set<String> recentMessageKeys;

    public FetchMessagesHandler(PushService pushService) {
        super(pushService, RoomPullAckPacket.class);
        // Insertion order lets rememberKey evict the oldest key; the 1000 here is only the initial
        // capacity, and the limit is enforced in rememberKey.
        recentMessageKeys = new LinkedHashSet<>(1000);
    }

    @Override
    protected void onResult(SendTask task, final RoomPullAckPacket result, String msg) {
        // Drop messages already delivered for this room.
        if (result != null && result.messages != null && result.messages.size() > 0) {
            List<RoomMessage> removeMessages = new ArrayList<>();
            for (RoomMessage roomMessage : result.messages) {
                if (result.roomId != null && roomMessage != null) {
                    // Example: room r1 with id 42 gives r1_42, while the same id in room r2 gives
                    // r2_42, a separate entry.
                    String cacheKey = result.roomId + "_" + roomMessage.messageId;
                    if (recentMessageKeys.contains(cacheKey)) {
                        removeMessages.add(roomMessage);
                        PikeLog.info("ChatRoomFetchMessageHandler", "message id exist. cacheKey : " + cacheKey);
                    } else {
                        rememberKey(cacheKey);
                    }
                }
            }
            // Removed after the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            result.messages.removeAll(removeMessages);
        }
        // Called even if every message was dropped, so the result still goes on with an empty
        // list.
        super.onResult(task, result, msg);
    }

    private void rememberKey(String cacheKey) {
        // At 1000 keys the first non-empty key in insertion order, the oldest, is removed before
        // adding, so the set stays at 1000.
        if (recentMessageKeys.size() >= 1000) {
            Iterator<String> onlyOnceKeys = recentMessageKeys.iterator();
            while (onlyOnceKeys.hasNext()) {
                String next = onlyOnceKeys.next();
                if (StrUtils.isNotEmpty(next)) {
                    onlyOnceKeys.remove();
                    break;
                }
            }
        }
        recentMessageKeys.add(cacheKey);
    }

    @Override
    protected String getActionName(SendTask task) {
        return "fetch messages";
    }
}
