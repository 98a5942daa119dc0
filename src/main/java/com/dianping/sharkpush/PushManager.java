/*
 * Keeps one push session alive over a tunnel that it reaches only through RxBus messages carrying
 * the marker 13579: it logs in with a stored push token, sends heartbeats, registers and
 * unregisters topics, and hands incoming payloads to per-topic PushCommand callbacks. Outgoing
 * frames are built by sendPacket and posted as what 150, and incoming frames arrive as what 151
 * and are routed by dispatchPacket on their second byte. The workHandler, on a background looper,
 * runs every timer: heartbeat (1003), per-listener timeout (1000), login timeout (1002), connect
 * retry (1004) and resume after throttling (1005). connectState, topicListeners and
 * topicRegistrations are shared by all of these paths, and each topic's registration moves between
 * waiting, in-flight, success and failed states as login and command replies arrive. While
 * isBackoff is true, nothing is sent.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkGlobal;
import com.dianping.nvnetwork.debug.DebugEventReporter;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.util.BackgroundThread;
import com.dianping.nvnetwork.util.DeviceInfo;
import com.dianping.nvnetwork.util.LogUtils;
import com.dianping.nvnetwork.util.RxBus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PushManager instance;

    /**
     * Set just before the login packet goes out. The reply handler and the 1002 timeout subtract
     * it from the current time to log login latency.
     */
    private long registerStartTime;

    /**
     * Milliseconds to wait for a login reply (1002) and for each PendingCommand. On a successful
     * login it becomes the server's "o" seconds times 1000.
     */
    private int registerTimeout = 30000;

    /**
     * Milliseconds between heartbeat messages. A successful login replaces it with "h" seconds
     * times 1000, so a reply without "h" gives 30000.
     */
    private int heartbeatInterval = 150000;

    /**
     * In-flight topic commands, keyed by request id. Whichever path removes the entry first
     * handles it: the reply in handleCommandResponse or the timeout in PendingCommand.run. The
     * other path then finds nothing and does nothing.
     */
    private ConcurrentHashMap<Integer, PendingCommand> pendingCommands = new ConcurrentHashMap<Integer, PendingCommand>();

    /**
     * The code sets 1 when a login is sent and 2 on a successful reply. It sets 3 on -3 replies
     * and on throttling, and 0 on login timeout, tunnel break or other login failures. Topic
     * commands are sent at once only in state 2, and heartbeats only go out in states 2 and 3.
     */
    private AtomicInteger connectState = new AtomicInteger(0);

    /**
     * Told of every real change of connectState. Setting the same value twice does not notify.
     */
    private PushListener listener;

    /**
     * Sent as "r" at login when pushType is 1 or 2, and in every heartbeat. It is also compared
     * with the route carried by a single push message.
     */
    private String routeKey = "";

    /**
     * Login route sent instead of routeKey when pushType is neither 1 nor 2.
     */
    private String fallbackRouteKey = "";

    /**
     * Static, so it is shared by every instance. It holds the last of 10001 or 10002 received from
     * the bus and starts at 10003. Connect requests and the 1004 checker act only for 10001, or
     * for 10002 when the tunnel is not disabled in NetworkConfig.
     */
    private static int adBusiness = 10003;

    /**
     * The adBusiness value carried by the last login or sendLogin. After a successful login, a
     * difference from adBusiness triggers sendLogin again.
     */
    private static int sentNetworkType = 10003;

    /**
     * Read from bytes 4 to 7 of each batch message and echoed as "b" in topic commands and
     * heartbeats. Until the first batch arrives it is 0.
     */
    private int bizCode = 0;

    /**
     * Created on the first login attempt and reused to fill "n" with the current network type.
     */
    private DeviceInfo deviceInfo;

    /**
     * Ids of the last 50 delivered messages. An id that arrives again while still in the queue is
     * answered with -4 and not delivered.
     */
    private final ArrayBlockingQueue<Long> recentMsgIds = new ArrayBlockingQueue<Long>(50);

    /**
     * Listeners per topic. addListener refuses a second command for a topic whose list is not
     * empty, so each list normally holds one command.
     */
    private ConcurrentHashMap<String, List<PushCommand>> topicListeners = new ConcurrentHashMap<String, List<PushCommand>>();

    /**
     * Server-side subscription state per topic. It is kept apart from the listeners so that an
     * unregister can stay pending after the last listener is gone.
     */
    private ConcurrentHashMap<String, TopicRegistration> topicRegistrations = new ConcurrentHashMap<String, TopicRegistration>();

    /**
     * Wall-clock millisecond deadline set by handleThrottle. 0 means no throttle has been
     * received.
     */
    private long backoffUntil = 0;

    /**
     * Used by runOnMain to run direct callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Chooses between routeKey and fallbackRouteKey at login, and is sent as "y" when it is not 0.
     */
    private int pushType;

    private final Handler workHandler = new Handler(BackgroundThread.looper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1003 always schedules itself again, so once started the chain never stops by itself.
            // Every other place that schedules 1003 first removes any pending one, which keeps
            // exactly one chain running.
            if (msg.what == 1003) {
                // periodic heartbeat while connected (2) or broken (3)
                if(getConnectState() == 2 || getConnectState() == 3){
                    sendHeartbeat();
                }

                workHandler.sendEmptyMessageDelayed(1003, heartbeatInterval);
            } else if (msg.what == 1000) {
                // 1000 is the per-listener timeout queued by addListener with a delay of getId()
                // ms. Its obj is the PushCommand, which gets error -1002 and is then removed,
                // which may lead to an unregister.
                SharkUtils.log("sharkpush", "push timeout.");
                final PushCommand command = (PushCommand) msg.obj;
                // Commands that ask for direct callback are called on the main thread. All others
                // are called on this worker thread.
                if (command.isDirectCallback()) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            command.getCallback().onError(command.getCommand(), -1002, "push timeout.");
                        }
                    });
                } else {
                    command.getCallback().onError(command.getCommand(), -1002, "push timeout.");
                }
                removeListener(command);
            } else if (msg.what == 1002) {
                setConnectState(0);
                SharkUtils.log("sharkpush", "register pushtoken timeout.");
                SharkUtils.logResponseTime("sharkpush/login", -200, (int) (System.currentTimeMillis() - registerStartTime));
                if (tunnelReady && !isBackoff()) {
                    registerPushToken();
                }
            } else if (msg.what == 1004) {
                // connection checker with growing retry interval
                if (!tunnelReady && (10001 == adBusiness
                        || (10002 == adBusiness
                        && !NetworkConfig.getInstance().isTunnelDisabled()))) {
                    // msg.arg1 and arg2 hold the two previous delays, and the next delay is their
                    // sum, capped at 30 seconds. Starting from (0,1), the retries come after 1, 2,
                    // 3, 5, 8, 13, 21 s and then every 30 s. The chain stops once the tunnel is
                    // ready or connecting is not allowed.
                    requestConnect();
                    int lastCount = msg.arg1;
                    int lastInterval = msg.arg2;
                    int currentInterval = lastCount + lastInterval;
                    if (currentInterval > 30) {
                        currentInterval = 30;
                    }

                    LogUtils.log("sharkpush", "check connect and retry after " + currentInterval + "s.");

                    workHandler.sendMessageDelayed(workHandler.obtainMessage(1004, lastInterval, currentInterval),
                            currentInterval * 1000);
                } else {
                    workHandler.removeMessages(1004);
                }
            }else if (msg.what == 1005) {
                sendHeartbeat();
                workHandler.sendEmptyMessageDelayed(1003, heartbeatInterval);
            }
        }


    };

    /**
     * Private preferences that keep the push token across restarts under "spushtoken".
     */
    private SharedPreferences prefs;

    /**
     * Sent as "t" at login when it is not empty, and replaced by each successful login. Its
     * SharkUtils.hashString is compared with the 2-byte check field of every incoming message.
     */
    private String pushToken;

    /**
     * Read once here. registerPushToken refuses to log in while it is empty.
     */
    private String unionId;

    /**
     * Set by bus code 10000 and cleared by -10000. It gates login retries, PendingCommand resends
     * and the 1004 checker.
     */
    private boolean tunnelReady;

    private PushManager() {
        prefs = NetworkGlobal.context().getSharedPreferences("shark_push", Context.MODE_PRIVATE);
        pushToken = prefs.getString("spushtoken", "");
        unionId = NetworkGlobal.unionId();

        // If the tunnel is already up, login starts at once. Otherwise the 1004 checker starts
        // with (0,1), so the first connect request is repeated after 1 s.
        tunnelReady = SharkPush.getState() == 10000;
        if (tunnelReady) {
            registerPushToken();
            SharkUtils.logResponseTime("sharkpush/tunnelalready", 200, 0);
        } else {
            workHandler.sendMessage(workHandler.obtainMessage(1004, 0, 1));
        }

        // Only messages with arg1 13579 are tunnel events: 10000 ready, -10000 broken, 151 an
        // incoming frame, and 10001 or 10002 switching adBusiness. The same marker is put on
        // outgoing frames and connect requests.
        RxBus.getInstance().toObservable(Message.class).f().a(rx.schedulers.a.c()).a(new rx.functions.b<Message>() {
            @Override
            public void call(Message message) {
                this.onMessage(message);
            }

            public void onMessage(Message message) {
                int code = message.what;

                if (message.arg1 == 13579) {
                    // A ready event while already ready is logged with code 201. In every case
                    // login is started and the connect checker is stopped.
                    if (code == 10000) {
                        if (tunnelReady) {
                            SharkUtils.logResponseTime("sharkpush/tunnelalready", 201, 0);
                        }
                        SharkUtils.log("sharkpush", "tunnel ready");
                        tunnelReady = true;
                        registerPushToken();
                        workHandler.removeMessages(1004);
                    } else if (code == -10000) {

                        // Only the first break event acts. It clears tunnelReady, resets topic
                        // states so they are resent after the next login, and restarts the checker
                        // from (0,1). Later break events only reset the state below.
                        if (tunnelReady) {
                            SharkUtils.log("sharkpush", "tunnel broke.");
                            tunnelReady = false;
                            // reset topic registration states
                            refreshTopicStates();
                            workHandler.removeMessages(1004);
                            workHandler.sendMessage(workHandler.obtainMessage(1004, 0, 1));
                        }
                        sentNetworkType = 10003;
                        setConnectState(0);
                    } else if (code == 151) {
                        byte[] packet = (byte[]) message.obj;

                        try {
                            // dispatchPacket catches handler exceptions itself. This catch logs
                            // anything that escapes it.
                            dispatchPacket(packet);
                        } catch (Exception e) {
                            SharkUtils.log("sharkpush", "read bytes error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else if (code == 10002) {
                        // A change while logged in is announced at once with cmd 13. Otherwise the
                        // next registerPushToken picks up the new value.
                        if (adBusiness != 10002) {
                            adBusiness = 10002;
                            if (getConnectState() == 2) {
                                sendLogin();
                            }
                        }
                    } else if (code == 10001) {
                        if (adBusiness != 10001) {
                            adBusiness = 10001;
                            if (getConnectState() == 2) {
                                sendLogin();
                            }
                        }
                    }
                } else if (code == 10004) {
                    // Events without the marker: 10004 reports the current connectState to the
                    // debug reporter, and anything else is only logged.
                    DebugEventReporter.reportValue(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, connectState.get());
                } else {
                    SharkUtils.log("sharkpush", "unknown type.");
                }

            }
        }, new rx.functions.b<Throwable>() {
            // Errors from the subscription are received and ignored.
            @Override
            public void call(Throwable tableThrowable) {
                this.onError(tableThrowable);
            }

            public void onError(Throwable tableThrowable) {
            }
        });

        // The receiver is registered and the first heartbeat is scheduled on the worker thread. A
        // failure to register the receiver is caught, and the heartbeat chain still starts.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    NetworkChangeReceiver receiver = new NetworkChangeReceiver(workHandler);
                    NetworkGlobal.context().registerReceiver(receiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                workHandler.sendEmptyMessageDelayed(1003, heartbeatInterval);
            }
        });
    }

    /**
     * A single listener. Each call replaces the previous one.
     */
    void setListener(PushListener listener) {
        this.listener = listener;
    }

    /**
     * The first call runs the constructor, which starts login or the connect checker, subscribes
     * to the bus and starts heartbeats. Later calls only return the instance.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends cmd 13 with "c" set to 1 only for 10001 and "f" fixed at 1. It then records
     * sentNetworkType so the mismatch check after login stays quiet.
     */
    private void sendLogin() {
        if (isBackoff()) {
            return;
        }

        try {
            JSONObject jsonUii = new JSONObject();
            jsonUii.put("i", SharkUtils.nextRequestId());
            jsonUii.put("c", adBusiness == 10001 ? 1 : 0);
            jsonUii.put("f", 1);
            jsonUii.put("u", unionId);
            sendPacket((byte) 13, jsonUii.toString().getBytes());
            sentNetworkType = adBusiness;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getConnectState() {
        return connectState.get();
    }

    /**
     * Listeners hear only real changes. Example: two -3 replies in a row notify once, with 3.
     */
    private void setConnectState(int state) {
        if (connectState.get() != state) {
            connectState.set(state);
            if (listener != null) {
                listener.onConnectStateChanged(state);
            }
        }
    }

    /**
     * For each registration, the first non-null listener decides the new state. Persistent
     * commands count as REGISTER_SUCCESS and are never sent to the server. Others become
     * WAIT_UNREGISTER if they were unregistering, and WAIT_REGISTER otherwise. Registrations with
     * no listener list keep their state. After the next successful login, handleRegisterResponse
     * batches the WAIT states into commands.
     */
    private void refreshTopicStates() {
        for (TopicRegistration registration : topicRegistrations.values()) {
            List<PushCommand> commands = topicListeners.get(registration.topic);
            if (commands != null) {
                for (PushCommand pushCommand : commands) {
                    if (pushCommand != null) {
                        if (pushCommand.isPersistent()) {
                            registration.state = ActionState.REGISTER_SUCCESS;
                        } else {
                            if (registration.isUnregistering()) {
                                registration.state = ActionState.WAIT_UNREGISTER;
                            } else {
                                registration.state = ActionState.WAIT_REGISTER;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns early during back-off, when unionId is empty, or while an earlier login still waits
     * for its reply (state 1). A JSON failure leaves the state and timers unchanged.
     */
    private synchronized void registerPushToken() {
        if (isBackoff()) {
            return;
        }
        if (TextUtils.isEmpty(unionId)) {
            SharkUtils.log("sharkpush", "registerPushToken  unionid is empty!!");
            return;
        }
        if (getConnectState() == 1) {
            return;
        }
        refreshTopicStates();
        registerStartTime = System.currentTimeMillis();

        SharkUtils.log("sharkpush", "start registerPushToken.");

        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(NetworkGlobal.context());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("i", SharkUtils.nextRequestId());
            jsonObject.putOpt("v", "6.0");
            if (!TextUtils.isEmpty(this.pushToken)) {
                jsonObject.putOpt("t", this.pushToken);
            }
            // Records which adBusiness this login carries, so a switch made while the reply is
            // pending can be detected afterwards.
            sentNetworkType = adBusiness;
            jsonObject.putOpt("f", sentNetworkType == 10001 ? 1 : 0);
            jsonObject.putOpt("p", NetworkGlobal.appId());
            jsonObject.putOpt("u", unionId);
            jsonObject.putOpt("n", deviceInfo.getNetworkType());
            jsonObject.putOpt("o", 1);
            jsonObject.putOpt("a", NetworkGlobal.appVersion());
            if(pushType == 1 || pushType == 2){
                jsonObject.putOpt("r", routeKey);
            }else{
                jsonObject.putOpt("r", fallbackRouteKey);
            }
            if(pushType != 0){
                jsonObject.put("y", pushType);
            }

            SharkUtils.log("sp_token", jsonObject.toString());

            sendPacket((byte) 1, jsonObject.toString().getBytes());
            // State 1 blocks further logins until the reply or the 1002 timeout arrives. Removing
            // the old 1002 first keeps exactly one login timeout pending.
            setConnectState(1);
            DebugEventReporter.reportValue(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, connectState.get());
            workHandler.removeMessages(1002);
            workHandler.sendEmptyMessageDelayed(1002, registerTimeout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cmd is one topic or several joined with "|". Action 1 registers and 0 unregisters. The entry
     * goes into pendingCommands before the packet is sent, so a quick reply on another thread
     * finds it. Posting the same object delayed on workHandler makes it the timeout.
     */
    private void sendRegisterCommand(final String cmd, final int cmdAction) {
        if (isBackoff()) {
            return;
        }
        SharkUtils.log("sharkpush", "registerPushCmd  cmd:" + cmd + "  action:" + cmdAction);
        final PendingCommand command = new PendingCommand(cmd, SharkUtils.nextRequestId(), cmdAction);
        pendingCommands.put(command.requestId, command);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", command.requestId);
            jsonObject.put("a", cmdAction);
            jsonObject.put("c", cmd);
            jsonObject.put("b", bizCode);
            sendPacket((byte) 3, jsonObject.toString().getBytes());
            workHandler.postDelayed(command, registerTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends cmd 6 for a single push message with the status computed by handlePushMessage: 0
     * delivered, -1 no listener, -2 token check mismatch, -4 duplicate, -7 route mismatch.
     */
    private void sendFeedback(long messageId, String command, int responseCode) {
        if (isBackoff()) {
            return;
        }

        SharkUtils.log("sharkpush", "pushFeedback cmd: " + command + "  pushMsgId: " + messageId);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", messageId);
            jsonObject.put("c", command);
            jsonObject.put("s", responseCode);

            sendPacket((byte) 6, jsonObject.toString().getBytes());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds 9 bytes per message: the 8-byte id from longToBytes, then one status byte. Example:
     * two entries make an 18-byte body and a 20-byte frame. LongSparseArray keeps keys sorted, so
     * acks go out in ascending id order, and a repeated id keeps only its last status. Unlike the
     * other senders, this one does not check isBackoff.
     */
    private void sendGroupAck(LongSparseArray<Integer> mids) {
        int count = mids.size();
        byte[] data = new byte[9 * count];
        int index = 0;
        for (int i = 0; i < count; i++) {
            long msgId = mids.keyAt(i);
            byte[] msgBytes = SharkUtils.longToBytes(msgId);
            System.arraycopy(msgBytes, 0, data, index, 8);
            index += 8;
            byte responseCode = mids.get(msgId).byteValue();
            System.arraycopy(new byte[]{responseCode}, 0, data, index, 1);
            index++;
        }
        sendPacket((byte) 22, data);
        SharkUtils.log("sharkpush", "send group ack");
    }

    /**
     * In state 3 it first tries a new login. It then still sends the cmd 7 heartbeat, which always
     * carries routeKey whatever pushType is.
     */
    private void sendHeartbeat() {
        if (isBackoff()) {
            return;
        }
        if (connectState.get() == 3) {
            registerPushToken();
        }
        SharkUtils.log("sharkpush", "heartbeat  cmd with union id :: " + unionId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", SharkUtils.nextRequestId());
            jsonObject.put("u", unionId);
            jsonObject.put("p", NetworkGlobal.appId());
            jsonObject.put("o", 1);
            jsonObject.put("a", NetworkGlobal.appVersion());
            jsonObject.put("b", bizCode);
            jsonObject.put("r", routeKey);

            sendPacket((byte) 7, jsonObject.toString().getBytes());
            SharkUtils.log("sharkpush", "send heartbeat: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a server probe by echoing its "i" in cmd 10.
     */
    private void replyServerSniffing(int requestId) {
        if (isBackoff()) {
            return;
        }
        SharkUtils.log("sharkpush", "replyServerSniffing  id" + requestId);
        JSONObject jsonSnifferR = new JSONObject();
        try {
            jsonSnifferR.put("i", requestId);
            sendPacket((byte) 10, jsonSnifferR.toString().getBytes());
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The frame is byte 6, the command byte, then the body. A null body gives a 2-byte frame.
     * Example: body "{}" becomes the 4-byte frame 6, cmd, '{', '}', posted as what 150 with the
     * marker.
     */
    private void sendPacket(byte cmd, byte[] bytes) {
        byte[] bean = new byte[2 + (bytes == null ? 0 : bytes.length)];
        bean[0] = 6;
        bean[1] = cmd;

        if (bytes != null) {
            System.arraycopy(bytes, 0, bean, 2, bytes.length);
        }
        Message message = new Message();
        message.what = 150;
        message.obj = bean;
        message.arg1 = 13579;
        RxBus.getInstance().post(message);
    }

    /**
     * Frames shorter than 2 bytes are ignored. JSON replies are decoded from offset 2, and binary
     * ones are parsed by position. Exceptions thrown by any handler, such as index errors on short
     * binary frames, are printed and dropped here.
     */
    private void dispatchPacket(byte[] packet) {
        if (packet == null || packet.length < 2) {
            return;
        }

        try {
            byte cmd = packet[1];

            switch (cmd) {
                case 2://register push id reply
                    handleRegisterResponse(packet);
                    break;
                case 4:
                    handleCommandResponse(packet);
                    break;
                case 5: {//push message
                    handlePushMessage(packet);
                    break;
                }

                case 8:
                    handleHeartbeatResponse(packet);
                    break;
                case 9:
                    handleServerSniffing(packet);
                    break;
                case 20:
                    handleBatchMessage(packet);
                    break;
                case 21:
                    handleBatchAck(packet);
                    break;
                case 15:
                    handleThrottle(packet);
                    break;
                case 14:
                    handleActivityStatus(packet);
                    break;
                default: {
                    SharkUtils.log("sharkpush", "unknown cmd:" + cmd);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The login timeout is cancelled first so it cannot fire after the reply. "s" defaults to 1,
     * so a reply without it counts as a failure.
     */
    private void handleRegisterResponse(byte[] packet) {
        workHandler.removeMessages(1002);
        String msg = new String(packet, 2, packet.length - 2);

        int delay = (int) (System.currentTimeMillis() - registerStartTime);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int state = jsonObject.optInt("s", 1);

            if (state == 0) {
                pushToken = jsonObject.optString("t");
                SharkUtils.log("sharkpush", "register pushtoken success:" + pushToken);
                prefs.edit().putString("spushtoken", pushToken).apply();
                // "h" and "o" are seconds. A zero or negative "o" becomes 5, so "o":0 gives a 5000
                // ms timeout.
                heartbeatInterval = jsonObject.optInt("h", 30) * 1000;

                jsonObject.optLong("e");

                int overTime = jsonObject.optInt("o", 30);
                if (overTime <= 0) {
                    overTime = 5;
                }
                registerTimeout = overTime * 1000;

                setConnectState(2);


                //reset registration topic states
                Collection<TopicRegistration> values = topicRegistrations.values();
                // Waiting or failed topics are sent again in one register command and one
                // unregister command, each list joined with "|". Example: A and B waiting to
                // register and C waiting to unregister give "A|B" with action 1 and "C" with
                // action 0. Marking them REGISTERING or UNREGISTERING first stops addListener from
                // sending them twice.
                StringBuilder registers = new StringBuilder();
                StringBuilder unregisters = new StringBuilder();
                boolean isFirstR = true;
                boolean isFirstUnR = true;
                for (TopicRegistration registration : values) {
                    if (registration.state == ActionState.WAIT_REGISTER || registration.state == ActionState.REGISTER_FAILED) {
                        registration.state = ActionState.REGISTERING;
                        if (isFirstR) {
                            isFirstR = false;
                        } else {
                            registers.append("|");
                        }
                        registers.append(registration.topic);
                    }
                    if (registration.state == ActionState.WAIT_UNREGISTER || registration.state == ActionState.UNREGISTER_FAILED) {
                        registration.state = ActionState.UNREGISTERING;
                        if (isFirstUnR) {
                            isFirstUnR = false;
                        } else {
                            unregisters.append("|");
                        }
                        unregisters.append(registration.topic);
                    }
                }

                String regTopics = registers.toString();
                if (!TextUtils.isEmpty(regTopics)) {
                    sendRegisterCommand(regTopics, 1);
                }
                String unRegTopics = unregisters.toString();
                if (!TextUtils.isEmpty(unRegTopics)) {
                    sendRegisterCommand(unRegTopics, 0);
                }

                SharkUtils.logResponseTime("sharkpush/login", 200, delay);

                // adBusiness changed while the login was pending, so the new value is announced
                // with sendLogin.
                if (adBusiness != sentNetworkType) {
                    sendLogin();
                }
                // Restarts the heartbeat chain from now with the new interval. The remove keeps a
                // single chain.
                workHandler.removeMessages(1003);
                workHandler.sendEmptyMessageDelayed(1003, heartbeatInterval);
            } else {

                // -3 sets state 3, so the next heartbeat tick tries to log in again. Other
                // failures set 0, where heartbeat ticks send nothing. The failure is logged as
                // -100 plus the state, so -3 is logged as -103.
                if (state == -3) {
                    setConnectState(3);
                } else {
                    setConnectState(0);
                }
                String error = jsonObject.optString("e");
                SharkUtils.log("sharkpush", "register pushtoken error:" + error);
                SharkUtils.logResponseTimeWithExtra("sharkpush/login", -100 + state, "error:" + error, delay);

                workHandler.removeMessages(1003);
                workHandler.sendEmptyMessageDelayed(1003, heartbeatInterval);
            }


        } catch (JSONException e) {
            e.printStackTrace();

            SharkUtils.logResponseTimeWithExtra("sharkpush/login", -100, "error:" + stackTraceToString(e), delay);
        }

        // Reports the state reached by any branch, including a parse failure.
        DebugEventReporter.reportValue(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, connectState.get());
    }


    /**
     * Finds the pending command by "i". Removing it both claims the reply and cancels its timeout,
     * so replies that arrive after the timeout are ignored. "c" holds a per-topic code object, and
     * a missing topic code defaults to -9, which counts as failure.
     */
    private void handleCommandResponse(byte[] packet) {
        final String msg = new String(packet, 2, packet.length - 2);

        try {
            JSONObject jsonObject = new JSONObject(msg);
            int cmdId = jsonObject.optInt("i");

            JSONObject codes = new JSONObject(jsonObject.optString("c", "{}"));
            PendingCommand pendingCommand = pendingCommands.remove(cmdId);
            if (pendingCommand != null) {
                int delay = (int) (System.currentTimeMillis() - pendingCommand.startTime);
                workHandler.removeCallbacks(pendingCommand);
                int state = jsonObject.optInt("s", 1);
                // Logs 200 on success and -100 plus the state otherwise, with the command, action
                // and any server error text.
                SharkUtils.logResponseTimeWithExtra("sharkpush/register", state == 0 ? 200 : -100 + state
                        , state == 0 ? "command:" + pendingCommand.cmd + " action:" + pendingCommand.action
                        : "command:" + pendingCommand.cmd + " action:" + pendingCommand.action + " error:" + jsonObject.optString("e"), delay);
                String[] pushCmds = pendingCommand.cmd.split("\\|");

                if (pendingCommand.action == 1) {
                    SharkUtils.log("sharkpush", "register command:" + pendingCommand.cmd + "  statuscode:" + state);

                    for (String cmd : pushCmds) {
                        TopicRegistration registration = topicRegistrations.get(cmd);
                        // A topic that moved to an unregistering state while the register was in
                        // flight is skipped, so the late reply cannot overwrite it.
                        if (registration != null && !registration.isUnregistering()) {
                            // 0 applies the per-topic codes. -1 and -2 mark the topic failed and
                            // log in again, and that login resends the failed topic. -3 sets state
                            // 3 and tells listeners -1003. -5 reports -1001 with the server text,
                            // and any other code reports -1004.
                            if (state == 0) {

                                setConnectState(2);

                                int codeCode = codes.optInt(cmd, -9);

                                if (codeCode == 0) {
                                    registration.state = ActionState.REGISTER_SUCCESS;
                                } else {
                                    registration.state = ActionState.REGISTER_FAILED;
                                    // notifyError also drops listeners that have a timeout and may
                                    // drop the registration.
                                    notifyError(cmd, -1001, "register push failed: code:" + codeCode);
                                }
                            } else if (state == -1) {

                                registration.state = ActionState.REGISTER_FAILED;
                                registerPushToken();
                            } else if (state == -2) {
                                registration.state = ActionState.REGISTER_FAILED;

                                registerPushToken();

                            } else if (state == -3) {
                                registration.state = ActionState.REGISTER_FAILED;

                                setConnectState(3);
                                notifyError(cmd, -1003, "Server connection unknown error, retrying");
                            } else if (state == -5) {
                                registration.state = ActionState.REGISTER_FAILED;
                                notifyError(cmd, -1001, "register push failed:" + jsonObject.optString("e"));
                            } else {
                                registration.state = ActionState.REGISTER_FAILED;
                                notifyError(cmd, -1004, "Unknown error, retrying");
                            }
                        }
                    }
                } else {
                    SharkUtils.log("sharkpush", "unregister command success:" + pendingCommand.cmd);

                    for (String cmd : pushCmds) {
                        TopicRegistration registration = topicRegistrations.get(cmd);
                        // Only topics still unregistering are handled, so a topic added again in
                        // the meantime keeps its new REGISTERING state.
                        if (registration != null && registration.isUnregistering()) {
                            if (state == 0) {

                                setConnectState(2);

                                int codeCode = codes.optInt(cmd, -9);

                                if (codeCode == 0) {
                                    // A confirmed unregister drops the registration entirely.
                                    topicRegistrations.remove(cmd);
                                } else {
                                    registration.state = ActionState.UNREGISTER_FAILED;
                                }
                            } else if (state == -1) {

                                registration.state = ActionState.UNREGISTER_FAILED;
                                registerPushToken();
                            } else if (state == -2) {
                                registration.state = ActionState.UNREGISTER_FAILED;

                                registerPushToken();

                            } else if (state == -3) {
                                registration.state = ActionState.UNREGISTER_FAILED;
                                setConnectState(3);
                            } else {
                                registration.state = ActionState.UNREGISTER_FAILED;
                            }
                        }
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();

            SharkUtils.logResponseTimeWithExtra("sharkpush/register", -100, stackTraceToString(e), 0);
        }
    }

    /**
     * Layout: bytes 2-3 are the check value and 4-11 the message id. Byte 12 is the topic length
     * n, followed by the topic from 13. Bytes 29+n and 30+n hold the payload length, then come the
     * payload and an optional route length byte and route. Example: topic "ab" (n=2) with a 5-byte
     * payload puts the length at 31, the payload at 33 and the route length at 38.
     */
    private void handlePushMessage(byte[] packet) {
        int status = 0;

        byte[] illegalLen = new byte[2];
        System.arraycopy(packet, 2, illegalLen, 0, 2);
        char illegalRes = SharkUtils.bytesToChar(illegalLen);

        byte[] msgIbyte = new byte[8];
        System.arraycopy(packet, 4, msgIbyte, 0, msgIbyte.length);
        long msgId = SharkUtils.bytesToLong(msgIbyte);

        byte topicLenByte = packet[12];
        byte topicBytes[] = new byte[topicLenByte];
        System.arraycopy(packet, 13, topicBytes, 0, topicLenByte);
        final String topic = new String(topicBytes);

        // A check mismatch delivers nothing, answers -2 and starts a new login.
        if (illegalRes != SharkUtils.hashString(pushToken)) {
            status = -2;

            registerPushToken();
        } else if (recentMsgIds.contains(msgId)) {
            // A repeated id among the last 50 delivered is answered with -4 and not delivered.
            status = -4;
        } else {
            final List<PushCommand> commands = topicListeners.get(topic);
            if (commands != null && commands.size() > 0) {

                byte[] len = new byte[2];
                System.arraycopy(packet, 29 + topicLenByte, len, 0, 2);
                char size = SharkUtils.bytesToChar(len);

                final byte[] payload = new byte[size];
                System.arraycopy(packet, 31 + topicLenByte, payload, 0, size);

                try {

                    // The route is checked only when bytes follow the payload and its length byte
                    // is not 0. A mismatch gives -7 and no delivery. A parse error here is printed
                    // and delivery still happens.
                    if(packet.length > 31 + topicLenByte + size){
                        byte routeLenByte = packet[31 + topicLenByte + size];
                        if (routeLenByte != 0) {
                            byte routeBytes[] = new byte[routeLenByte];
                            System.arraycopy(packet, 32 + topicLenByte + size, routeBytes, 0, routeLenByte);
                            String route = new String(routeBytes);

                            if (!route.equals(routeKey)) {
                                status = -7;
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                if (status == 0) {

                    // Commands with a positive getId are one-shot. After delivery their pending
                    // 1000 timeout is removed and they are unregistered. They are collected first
                    // so the listener list is not changed while it is being iterated.
                    List<PushCommand> expired = new ArrayList<PushCommand>();
                    DebugEventReporter.report(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                    for (final PushCommand command : commands) {

                        if (command.isDirectCallback()) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    command.getCallback().onMessage(command.getCommand(), payload);
                                }
                            });
                        } else {
                            command.getCallback().onMessage(command.getCommand(), payload);
                        }

                        if (command.getId() > 0) {
                            expired.add(command);
                        }
                    }

                    for (PushCommand command : expired) {
                        workHandler.removeMessages(1000, command);
                        removeListener(command);
                    }
                    // Only delivered ids are remembered, so a message refused for another reason
                    // can still be delivered if it is sent again.
                    recordMsgId(msgId);
                }
            } else {
                status = -1;
            }
        }

        SharkUtils.log("sharkpush", "receive push message:" + msgId + "  " + topic + " status:" + status + " time:" + System.currentTimeMillis() + " msg:" + new String(packet));
        // Every single message gets feedback, whatever its status.
        sendFeedback(msgId, topic, status);
    }

    /**
     * "s" defaults to 1. -1 starts a new login and -3 sets state 3, while other nonzero codes are
     * only logged. 0 sets state 2, which also moves the session out of state 3.
     */
    private void handleHeartbeatResponse(byte[] packet) {
        String msg = new String(packet, 2, packet.length - 2);

        try {
            JSONObject jsonObject = new JSONObject(msg);
            int state = jsonObject.optInt("s", 1);
            SharkUtils.log("sharkpush", "receive heartbeat :" + msg);
            if (state != 0) {
                SharkUtils.log("sharkpush", "heartbeat error code:" + state + " msg:" + jsonObject.optString("errormsg"));
                if (state == -1) {
                    registerPushToken();
                } else if (state == -3) {
                    setConnectState(3);
                }
            } else {
                setConnectState(2);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    private void handleServerSniffing(byte[] packet) {
        final String msg = new String(packet, 2, packet.length - 2);
        SharkUtils.log("sharkpush", "receive server sniffing :" + msg);
        try {
            JSONObject jsonSniffing = new JSONObject(msg);
            int id = jsonSniffing.optInt("i");
            replyServerSniffing(id);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Only logged. It changes no state.
     */
    private void handleActivityStatus(byte[] packet) {
        SharkUtils.log("sharkpush", "receive activity status : " + new String(packet, 2, packet.length - 2));
    }

    /**
     * Header: check value at bytes 2-3 and bizCode at 4-7, kept for later commands. Bytes 8-11 are
     * not read. Each item is a 4-byte size followed by its bytes, and the offset always advances
     * by 4 plus the size. Example: items of 30 and 40 bytes start at 12 and 46 and end at 90.
     */
    private void handleBatchMessage(byte[] packet) {
        byte[] illegalLen = new byte[2];
        System.arraycopy(packet, 2, illegalLen, 0, 2);
        char illegalRes = SharkUtils.bytesToChar(illegalLen);

        byte[] bizCodeByte = new byte[4];
        System.arraycopy(packet, 4, bizCodeByte, 0, bizCodeByte.length);
        bizCode = SharkUtils.bytesToInt(bizCodeByte);

        LongSparseArray<Integer> statuses = new LongSparseArray<Integer>();
        int offset = 12;
        while (offset < packet.length) {
            byte[] messageSizeByte = new byte[4];
            System.arraycopy(packet, offset, messageSizeByte, 0, messageSizeByte.length);
            int messageSize = SharkUtils.bytesToInt(messageSizeByte);
            long[] result = parseBatchItem(packet, offset + messageSizeByte.length, illegalRes);
            if (result != null) {
                statuses.put(result[0], (int) result[1]);
            }
            offset += messageSizeByte.length + messageSize;
        }
        // All item statuses go back in one group ack. Items that parseBatchItem rejects are left
        // out of it.
        sendGroupAck(statuses);
    }

    /**
     * Same item walk as handleBatchMessage but starting at offset 8. Bytes 4-7 are not read, and
     * bizCode is left unchanged.
     */
    private void handleBatchAck(byte[] packet) {
        byte[] illegalLen = new byte[2];
        System.arraycopy(packet, 2, illegalLen, 0, 2);
        char illegalRes = SharkUtils.bytesToChar(illegalLen);
        LongSparseArray<Integer> statuses = new LongSparseArray<Integer>();
        int offset = 8;
        while (offset < packet.length) {
            byte[] messageSizeByte = new byte[4];
            System.arraycopy(packet, offset, messageSizeByte, 0, messageSizeByte.length);
            int messageSize = SharkUtils.bytesToInt(messageSizeByte);
            long[] result = parseBatchItem(packet, offset + messageSizeByte.length, illegalRes);
            if (result != null) {
                statuses.put(result[0], (int) result[1]);
            }
            offset += messageSizeByte.length + messageSize;
        }
        sendGroupAck(statuses);
    }

    /**
     * Returns {msgId, status}, or null when the item is rejected. The item layout is an 8-byte id,
     * a 1-byte topic length, the topic, then the fields below. The statuses match single messages,
     * except that there is no route check.
     */
    private long[] parseBatchItem(byte[] packet, int offset, int hash) {
        if (packet.length <= 0 || offset <= 0) {
            return null;
        }
        byte[] msgIbyte = new byte[8];
        System.arraycopy(packet, offset, msgIbyte, 0, msgIbyte.length);
        long msgId = SharkUtils.bytesToLong(msgIbyte);
        offset += msgIbyte.length;

        byte topicLenByte = packet[offset];
        byte topicBytes[] = new byte[topicLenByte];
        offset += 1;
        System.arraycopy(packet, offset, topicBytes, 0, topicLenByte);
        offset += topicLenByte;
        final String topic = new String(topicBytes);
        int status = 0;

        // Each mismatching item calls registerPushToken. After the first call the state-1 guard
        // makes the later calls in the same batch return at once.
        if (hash != SharkUtils.hashString(pushToken)) {
            status = -2;
            registerPushToken();
        } else if (recentMsgIds.contains(msgId)) {
            status = -4;
        } else {
            final List<PushCommand> commands = topicListeners.get(topic);
            if (commands != null && commands.size() > 0) {
                // 16 bytes between the topic and the payload length are not read
                offset += 16;
                byte[] len = new byte[4];
                System.arraycopy(packet, offset, len, 0, len.length);
                offset += len.length;

                int size = SharkUtils.bytesToInt(len);
                // Example: 10 bytes left after the length field and a size of 12 is rejected. The
                // item is then missing from the ack and its id is not recorded.
                if (size < 0 || size > packet.length - offset) {
                    SharkUtils.log("sharkpush", "invalid payload size:" + size + " msgId:" + msgId);
                    return null;
                }
                final byte[] payload = new byte[size];
                System.arraycopy(packet, offset, payload, 0, payload.length);
                offset += payload.length;

                List<PushCommand> expired = new ArrayList<PushCommand>();
                DebugEventReporter.report(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                for (final PushCommand command : commands) {

                    if (command.isDirectCallback()) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                command.getCallback().onMessage(command.getCommand(), payload);
                            }
                        });
                    } else {
                        command.getCallback().onMessage(command.getCommand(), payload);
                    }
                    if (command.getId() > 0) {
                        expired.add(command);
                    }
                }

                for (PushCommand command : expired) {
                    workHandler.removeMessages(1000, command);
                    removeListener(command);
                }
                recordMsgId(msgId);
            } else {
                status = -1;
            }
        }
        SharkUtils.log("sharkpush", "receive push message:" + msgId + "  " + topic + " status:" + status + " time:" + System.currentTimeMillis() + " msg:" + new String(packet));
        return new long[]{msgId, status};
    }

    /**
     * During back-off the callback gets -1003 at once. A topic that already has a listener returns
     * false without any callback. An empty list, which notifyError can leave behind, is reused.
     */
    public boolean addListener(PushCommand command) {
        if (isBackoff()) {
            command.getCallback().onError(command.getCommand(), -1003, "Server connection error");
            return false;
        }

        List<PushCommand> commands = topicListeners.get(command.getCommand());
        if (commands != null && commands.size() > 0) {
            return false;
        } else {
            if (commands == null) {
                commands = new ArrayList<PushCommand>();
                topicListeners.put(command.getCommand(), commands);
            }
        }
        commands.add(command);

        // A positive getId is both the delay in ms for the 1000 timeout and the mark of a one-shot
        // command.
        if (command.getId() > 0) {
            workHandler.sendMessageDelayed(workHandler.obtainMessage(1000, command), command.getId());
        }

        //注册消息
        TopicRegistration registration = topicRegistrations.get(command.getCommand());
        // A new registration for a persistent command starts as REGISTER_SUCCESS, so it is never
        // sent to the server.
        if (registration == null) {
            registration = new TopicRegistration();
            registration.topic = command.getCommand();
            if (command.isPersistent()) {
                registration.state = ActionState.REGISTER_SUCCESS;
            } else {
                registration.state = ActionState.WAIT_REGISTER;
            }
            topicRegistrations.put(command.getCommand(), registration);
        }
        // Sent at once only in state 2. Otherwise the topic waits for the next login, and a
        // connect is requested. Example: adding a topic that is still UNREGISTERING sends a
        // register and sets REGISTERING, so the late unregister reply is then ignored.
        if(registration.state != ActionState.REGISTER_SUCCESS && registration.state != ActionState.REGISTERING) {
            if (getConnectState() == 2) {
                registration.state = ActionState.REGISTERING;
                sendRegisterCommand(command.getCommand(), 1);
            } else {
                registration.state = ActionState.WAIT_REGISTER;
                requestConnect();
            }
        }
        return true;
    }

    /**
     * Persistent commands are never removed. When this command is the topic's last listener, a
     * registered topic, or one already waiting to unregister, is unregistered now in state 2 or
     * queued otherwise. Any other registration is dropped, so a late register reply finds nothing
     * to update.
     */
    public void removeListener(PushCommand command) {
        if (command.isPersistent()) {
            return;
        }
        List<PushCommand> commands = topicListeners.get(command.getCommand());
        if (commands != null) {
            if (commands.isEmpty() || commands.size() == 1 && commands.get(0) == command) {
                if (topicRegistrations.containsKey(command.getCommand())) {
                    TopicRegistration registration = topicRegistrations.get(command.getCommand());
                    if (registration.state == ActionState.REGISTER_SUCCESS || registration.state == ActionState.WAIT_UNREGISTER || registration.state == ActionState.UNREGISTER_FAILED) {
                        if (getConnectState() == 2) {
                            registration.state = ActionState.UNREGISTERING;
                            sendRegisterCommand(command.getCommand(), 0);
                        } else {
                            registration.state = ActionState.WAIT_UNREGISTER;
                            requestConnect();
                        }
                    } else {
                        topicRegistrations.remove(command.getCommand());
                    }
                }
            }
            commands.remove(command);
            if (commands.isEmpty()) {
                topicListeners.remove(command.getCommand());
            }
        }
    }

    /**
     * Every listener of the topic gets onError. One-shot listeners are then taken out of the list
     * directly, not through removeListener, so no unregister command is sent. An emptied list also
     * drops the topic's registration.
     */
    private void notifyError(final String topic, final int code, final String message) {
        List<PushCommand> listeners = topicListeners.get(topic);
        if (listeners != null && listeners.size() > 0) {
            List<PushCommand> expired = new ArrayList<PushCommand>();
            for (final PushCommand command : listeners) {
                if (command.getId() > 0) {
                    expired.add(command);
                }

                if (command.isDirectCallback()) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            command.getCallback().onError(command.getCommand(), code, message);
                        }
                    });
                } else {
                    command.getCallback().onError(command.getCommand(), code, message);
                }
            }

            for (PushCommand command : expired) {
                listeners.remove(command);
            }

            if (listeners.isEmpty()) {
                topicRegistrations.remove(topic);
            }
        }
    }

    /**
     * Runs inline on the main thread, and posts to it from any other thread.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Posts what 20000 with the marker, under the same adBusiness rule as the 1004 checker. It is
     * used when work is queued while not logged in.
     */
    private synchronized void requestConnect() {
        if (10001 == adBusiness
                || (10002 == adBusiness
                && !NetworkConfig.getInstance().isTunnelDisabled())) {

            Message message = new Message();
            message.what = 20000;
            message.arg1 = 13579;
            RxBus.getInstance().post(message);
        }
    }

    /**
     * Removes the oldest id before offering, because offer on a full ArrayBlockingQueue returns
     * false and would drop the new id.
     */
    private void recordMsgId(long msgId) {
        if (recentMsgIds.size() >= 50) {
            recentMsgIds.poll();
        }
        recentMsgIds.offer(msgId);
    }

    /**
     * Serves both as the pendingCommands entry and as the timeout Runnable posted on workHandler.
     * When it fires and still finds its entry, it marks every topic in cmd failed according to the
     * action. It logs -200 and, while the tunnel is ready, sends the same command again with a new
     * id and a new timeout.
     */
    private class PendingCommand implements Runnable {
        String cmd;
        int requestId;
        int action;
        long startTime;

        PendingCommand(String cmd, int requestId, int action) {
            this.cmd = cmd;
            this.requestId = requestId;
            this.action = action;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {

            PendingCommand pendingCommand = pendingCommands.remove(requestId);

            if (pendingCommand != null) {
                String[] pushCmds = pendingCommand.cmd.split("\\|");
                for (String cmd : pushCmds) {
                    TopicRegistration registration = topicRegistrations.get(cmd);
                    if (registration != null) {
                        if (action == 0) {
                            SharkUtils.log("sharkpush", "unregister command failed: timeout cmd:" + cmd);
                            registration.state = ActionState.UNREGISTER_FAILED;
                        } else {
                            SharkUtils.log("sharkpush", "register command failed: timeout cmd:" + cmd);
                            registration.state = ActionState.REGISTER_FAILED;
                        }
                    }
                }
                SharkUtils.logResponseTimeWithExtra("sharkpush/register", -200, "command:" + pendingCommand.cmd + " action:" + action, (int) (System.currentTimeMillis() - startTime));
                if (tunnelReady) {
                    sendRegisterCommand(pendingCommand.cmd, pendingCommand.action);
                }
            }
        }
    }

    /**
     * Returns the printed stack trace of ex as a String, for the log extras.
     */
    private String stackTraceToString(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        try {
            ex.printStackTrace(printWriter);
            return stringWriter.toString();
        } finally {
            printWriter.close();
        }
    }

    /**
     * State 3 is set before parsing, even if parsing fails. "t" (seconds) and "c" are both
     * required, and a missing one throws and sets no back-off. Example: "t":60 blocks sending for
     * 60000 ms, and the 1005 resume fires at 60010 ms, when isBackoff is already false.
     */
    private void handleThrottle(byte[] packet) {
        setConnectState(3);
        final String msg = new String(packet, 2, packet.length - 2);
        try {
            JSONObject object = new JSONObject(msg);
            object.optInt("i", 0);
            final int retry = object.getInt("t");
            final int errorCode = object.getInt("c");

            backoffUntil = System.currentTimeMillis() + retry * 1000;

            // Every listener of every topic is told the error code "c" and the retry time.
            for (final String topic : ((AbstractMap<String, List<PushCommand>>) topicListeners).keySet()) {
                List<PushCommand> listeners = topicListeners.get(topic);
                if (listeners != null && listeners.size() > 0) {
                    for (final PushCommand command : listeners) {

                        if (command.isDirectCallback()) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    command.getCallback().onError(command.getCommand(), errorCode, "Server connection error\uff0c retry after " + retry);
                                }
                            });
                        } else {
                            command.getCallback().onError(command.getCommand(), errorCode, "Server connection error\uff0c retry after " + retry);
                        }
                    }
                }
            }
            // Heartbeats and the pending login timeout are cancelled until the 1005 resume.
            workHandler.removeMessages(1003);
            workHandler.removeMessages(1002);
            workHandler.sendEmptyMessageDelayed(1005, retry * 1000 + 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when push is disabled in NetworkConfig, or until the time reaches backoffUntil. Every
     * sender except sendGroupAck checks it and returns quietly.
     */
    private synchronized boolean isBackoff() {
        return NetworkConfig.getInstance().isSharkPushDisabled() || backoffUntil > 0 && backoffUntil >= System.currentTimeMillis();
    }

    /**
     * The server-side state of one topic. isUnregistering covers the three unregister states:
     * waiting, in flight and failed.
     */
    private static class TopicRegistration {

        String topic;

        ActionState state;

        boolean isUnregistering() {
            return state == ActionState.WAIT_UNREGISTER || state == ActionState.UNREGISTER_FAILED
                    || state == ActionState.UNREGISTERING;
        }
    }

}
