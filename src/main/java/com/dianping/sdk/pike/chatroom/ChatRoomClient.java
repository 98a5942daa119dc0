/*
 * Runs one chat room session over the Pike push service: it joins or leaves a room, sends chat
 * messages into it, and long-polls it for new ones. A four-value state in an AtomicReference gates
 * each operation. Join and leave move it to Joining or Leaving with compareAndSet, so only one
 * such request runs at a time, and the service callback settles it. A successful join records the
 * room and a join timestamp and starts a fetch loop on the shared TaskScheduler, and each fetch
 * reschedules itself while that session lasts. Batches come back through onFetched, which passes
 * them to the listener. Every public operation first requires isReady(), so the base client must
 * be started.
 */
package com.dianping.sdk.pike.chatroom;

import android.content.Context;

import com.dianping.nvtunnelkit.core.TaskScheduler;
import com.dianping.nvtunnelkit.utils.StrUtils;
import com.dianping.sdk.pike.PikeBaseClient;
import com.dianping.sdk.pike.PikeCallback;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.PikeLog;
import com.dianping.sdk.pike.packet.ChatMessageSendPacket;
import com.dianping.sdk.pike.packet.RoomJoinPacket;
import com.dianping.sdk.pike.packet.RoomPullPacket;

import java.util.concurrent.atomic.AtomicReference;

public class ChatRoomClient extends PikeBaseClient implements MessageFetchResult.FetchCallback {

    /**
     * Cursor of the last accepted batch; fetchTask reads it at run time, so each pull resumes
     * after it. It is cleared on a successful leave, so the next join pulls from the start.
     */
    private volatile MessageFetchResult latestFetchResult;
    /**
     * Empty while no room is joined; set only after a join succeeds and reset on a successful
     * leave.
     */
    private volatile String roomId = "";
    private final ChatRoomConfig config2;
    /**
     * Marks the join that started the current fetch loop, so callbacks from an older session can
     * tell they are stale.
     */
    private volatile long joinTimestamp = -1;
    /**
     * Left and Joined are stable; Joining and Leaving only last while a request is in flight.
     */
    private final AtomicReference<ClientState> state;
    private MessagesListener messageListener;

    private ChatRoomClient(Context context, ChatRoomConfig config) {
        // The Pike base config is built from the chat room config: the app id becomes bizId and
        // the app key becomes alias.
        super(context, new PikeConfig.Builder().setBizId(config.getAppId()).setAlias(config.getAppKey()).build());
        config2 = config;
        state = new AtomicReference<>(ClientState.Left);
    }

    /**
     * Returns null rather than throwing when either argument is null.
     */
    public static ChatRoomClient create(Context context, ChatRoomConfig config) {
        if (context == null || config == null) {
            return null;
        }
        return new ChatRoomClient(context, config);
    }

    public void joinRoom(String roomId) {
        joinRoomWithCallback(roomId, null);
    }

    /**
     * Checks run in order: client started, room id not empty, then the state. So on a stopped
     * client with an empty room id the caller gets -73, not -70.
     */
    public void joinRoomWithCallback(final String roomId, final PikeCallback callback) {
        if (!isReady()) {
            dispatchError(callback, -73, "chatroom join fail, start client first");
            return;
        }
        if (StrUtils.isEmpty(roomId)) {
            dispatchError(callback, -70, "chatroom join fail, room is empty or null");
            return;
        }
        // Only a Left client starts a join; the Joining state blocks a second join or a leave
        // until the service answers.
        if (state.compareAndSet(ClientState.Left, ClientState.Joining)) {
            RoomJoinPacket packet = new RoomJoinPacket();
            packet.bizId = config.getBizId();
            packet.roomId = roomId;
            // Operation 1 asks the service to join; leaveRoom sends 0 on the same call.
            packet.operation = 1;
            PikeCallback callback2 = new PikeCallback() {

                @Override
                public void onSuccess(String msg) {
                    // The state, room id and timestamp are all set before the first fetch is
                    // scheduled, because fetchMessages gives up unless the client is Joined and
                    // reads both fields.
                    state.set(ClientState.Joined);
                    ChatRoomClient.this.roomId = roomId;
                    joinTimestamp = System.currentTimeMillis();
                    scheduleFetch(0);
                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // A failed join goes back to Left, so the caller can simply try again.
                    state.set(ClientState.Left);
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            };
            pikeService.updateRoomState(packet, callback2);
            return;
        }

        if (isTransitioning()) {
            dispatchError(callback, -70, "chatroom join fail, please wait last join or leave finish");
            return;
        }

        // Reached when the client is already Joined: joining again is handled as a possible room
        // switch.
        if (isJoined()) {
            rejoinRoom(roomId, callback);
            return;
        }
        dispatchError(callback, -70, "chatroom join fail");


    }

    /**
     * The same room succeeds at once without a request. A different room is reached by leaving
     * first and then calling joinRoomWithCallback again, which by then finds the state Left.
     */
    private void rejoinRoom(final String roomId, final PikeCallback callback) {
        if (roomId.equals(this.roomId)) {
            dispatchSuccess(callback, "chatroom join success, repeated join ");
            return;
        }
        leaveRoom(new PikeCallback() {
            @Override
            public void onSuccess(String msg) {
                joinRoomWithCallback(roomId, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed leave is reported with the join code -70, because the caller asked for
                // a join.
                dispatchError(callback, -70, "chatroom join fail");
            }
        });
    }

    public void leaveCurrentRoom() {
        leaveRoom(null);
    }

    /**
     * Mirrors the join flow: only Joined moves to Leaving and sends a request, and being Left
     * already counts as success.
     */
    public void leaveRoom(final PikeCallback callback) {
        if (!isReady()) {
            dispatchError(callback, -73, "chatroom leave fail, start client first");
            return;
        }
        if (state.compareAndSet(ClientState.Joined, ClientState.Leaving)) {
            RoomJoinPacket packet = new RoomJoinPacket();
            packet.bizId = config.getBizId();
            packet.roomId = roomId;
            packet.operation = 0;
            PikeCallback callback2 = new PikeCallback() {

                @Override
                public void onSuccess(String msg) {
                    // Clearing the room id also stops any fetch callback still in flight from
                    // rescheduling, because its captured room id no longer matches; cancelFetch
                    // drops a fetch that is already queued.
                    state.set(ClientState.Left);
                    roomId = "";
                    latestFetchResult = null;
                    cancelFetch();
                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // A failed leave restores Joined, so the fetch loop and the room stay as they
                    // were.
                    state.set(ClientState.Joined);
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            };
            pikeService.updateRoomState(packet, callback2);
            return;
        }

        if (isTransitioning()) {
            dispatchError(callback, -71, "chatroom leave fail, please wait last join or leave finish");
            return;
        }

        if (isLeft()) {
            dispatchSuccess(callback, "chatroom leave success");
            return;
        }

        dispatchError(callback, -71, "chatroom leave fail");

    }

    public void sendMessage(ChatRoomSendMessage message) {
        sendMessageWithCallback(message, null);
    }

    /**
     * Alias is checked before the join state, so a null message gets -72 even when no room is
     * joined.
     */
    public void sendMessageWithCallback(ChatRoomSendMessage message, PikeCallback callback) {
        if (!isReady()) {
            dispatchError(callback, -73, "start client first");
            return;
        }
        if (message == null || StrUtils.isEmpty(message.getAlias())) {
            dispatchError(callback, -72, "you should set an alias to send");
            return;
        }
        if (!isJoined()) {
            dispatchError(callback, -72, "you should join chatroom first");
            return;
        }
        ChatMessageSendPacket packet = new ChatMessageSendPacket();
        packet.bizId = config2.getAppId();
        packet.roomId = roomId;
        packet.alias = message.getAlias();
        packet.messageId = message.getMessageId();
        packet.content = message.getContent();
        // Priority travels as a byte: ORDINARY becomes 1 and IMPORTENT becomes 2.
        packet.priority = (byte) message.getPriority().getValue();
        pikeService.sendChatMessage(packet, callback);
    }

    public void setMessageListener(MessagesListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void onFetched(MessageFetchResult result) {
        // Batches for another room, or ones arriving after a leave, are dropped without moving the
        // cursor.
        if (result != null && isJoined() && roomId.equals(result.roomId)) {
            PikeLog.debug("ChatRoomClient", "###### recvFetchMessages " + " -> roomId: " + result.roomId + " latestTimestamp: " + result.latestMessageId + " latestTimestamp: " + result.latestTimestamp);
            latestFetchResult = result;
            if (messageListener != null) {
                messageListener.onMessages(result.messages);
            }
        }
    }

    private boolean isJoined() {
        if (state.get().equals(ClientState.Joined)) {
            return true;
        }
        return false;
    }

    private boolean isTransitioning() {
        return state.get().equals(ClientState.Joining) || state.get().equals(ClientState.Leaving);
    }

    private boolean isLeft() {
        if (state.get().equals(ClientState.Left)) {
            return true;
        }
        return false;
    }

    /**
     * The same Runnable is used for scheduling and cancelling, so cancelFetch can find the queued
     * fetch.
     */
    private void scheduleFetch(long delayMills) {
        TaskScheduler.getInstance().schedule(fetchTask, delayMills);
    }

    private void cancelFetch() {
        TaskScheduler.getInstance().cancel(fetchTask);
    }

    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            fetchMessages(latestFetchResult);
        }
    };

    /**
     * Sends one long-poll pull from the given cursor; the callback decides when the next pull
     * runs.
     */
    private void fetchMessages(final MessageFetchResult result) {
        if (!isReady()) {
            return;
        }
        if (!isJoined()) {
            return;
        }
        // Snapshots of the session, compared in the callbacks to detect a leave or a rejoin that
        // happened meanwhile.
        final String roomId = this.roomId;
        final long joinTimestamp = this.joinTimestamp;
        RoomPullPacket pullPacket = new RoomPullPacket();
        pullPacket.bizId = config2.getAppId();
        pullPacket.roomId = roomId;
        // With no cursor yet, -1 for both the timestamp and the id asks for a pull from the start.
        pullPacket.latestTimestamp = result != null ? result.latestTimestamp : -1;
        pullPacket.latestMessageId = result != null ? result.latestMessageId : String.valueOf(-1);
        pullPacket.count = config2.getFetchCount();
        PikeLog.debug("ChatRoomClient", "###### fetchMessages " + " -> roomId: " + pullPacket.roomId + " latestTimestamp: " + pullPacket.latestTimestamp + " latestMessageId: " + pullPacket.latestMessageId + " count: " + pullPacket.count + " joinTimestamp: " + joinTimestamp);
        // Keep polling only while the same room session is still active.
        PikeCallback callback = new PikeCallback() {
            @Override
            public void onSuccess(String msg) {
                // Success polls again after 50 ms, and only while the room id and join timestamp
                // still match this session.
                if (StrUtils.isNotEmpty(roomId)
                        && roomId.equals(ChatRoomClient.this.roomId)
                        && joinTimestamp == ChatRoomClient.this.joinTimestamp) {
                    scheduleFetch(50);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (StrUtils.isNotEmpty(roomId)
                        && roomId.equals(ChatRoomClient.this.roomId)
                        && joinTimestamp == ChatRoomClient.this.joinTimestamp) {
                    // Code -64 retries at once; any other failure waits 1000 ms before the next
                    // pull.
                    if (code == -64) {
                        scheduleFetch(0);
                    } else {
                        scheduleFetch(1000);
                    }
                }
            }
        };
        // Example: a fetch timeout of 1 gives 1000 ms, but a last result with pollIntervalSeconds
        // 5 raises it to 5000 ms.
        long timeout = config2.getFetchTimeout() * 1000L;
        if (result != null) {
            if (result.pollIntervalSeconds > 0) {
                timeout = result.pollIntervalSeconds * 1000L;
            }
        }
        pikeService.fetchRoomMessages(pullPacket, timeout, callback);
    }

    /**
     * Logs the message after the base class has dispatched it.
     */
    @Override
    public void dispatchSuccess(PikeCallback callback, String msg) {
        super.dispatchSuccess(callback, msg);
        PikeLog.info("ChatRoomClient", msg);
    }

    @Override
    public void dispatchError(PikeCallback callback, int code, String msg) {
        super.dispatchError(callback, code, msg);
        PikeLog.info("ChatRoomClient", msg);
    }

    /**
     * Links this client to its push id in the registry and in the service, so fetched batches
     * reach onFetched.
     */
    @Override
    protected void onStart(String pushId) {
        ChatRoomClientRegistry.getInstance().register(pushId, this);
        pikeService.registerFetchCallback(pushId, this);
    }

    @Override
    protected void onStop(String pushId) {
        // Leaves the room before unlinking. leaveRoom still needs isReady(), so it only sends a
        // request if the base client still counts as ready at this point.
        leaveCurrentRoom();
        ChatRoomClientRegistry.getInstance().unregister(pushId, this);
        pikeService.unregisterFetchCallback(pushId, this);
    }

    private enum ClientState {
        Left, Leaving, Joining, Joined
    }
}
