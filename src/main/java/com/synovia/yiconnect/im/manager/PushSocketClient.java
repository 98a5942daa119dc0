/*
 * Wraps a Java-WebSocket client with a heartbeat and self-scheduling reconnect checks, and
 * forwards connection events to one PushSocketListener. Opening starts the heartbeat and cancels
 * any pending check. A heartbeat timeout closes the socket with code 3000, which onClose turns
 * into an immediate check, while an abnormal 1006 close waits 10 seconds. checkConnection
 * reconnects when the network is up and otherwise retries every 10 seconds until shutdown is
 * called.
 */
package com.synovia.yiconnect.im.manager;

import android.os.Handler;

import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.YILogger;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushSocketClient extends org.java_websocket.client.WebSocketClient {
    public interface PushSocketListener {
        void onConnectFailed(YIException exception);
        void onMessage(String message);
        void onConnected();
        void onNetworkRestored();
    }

    private HeartbeatTimer heartbeat;
    /**
     * Static, so every client posts to the same handler, bound to the Looper of the thread that
     * first loads this class; each client's own reconnectTask keeps removeCallbacks from touching
     * other clients' checks.
     */
    private static Handler handler = new Handler();
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            checkConnection();
        }
    };
    private PushSocketListener listener;
    /**
     * Set by shutdown; stops offline rescheduling in checkConnection.
     */
    private AtomicBoolean closedFlag = new AtomicBoolean(false);

    public PushSocketClient(URI serverUri, org.java_websocket.drafts.Draft drafts,
                            PushSocketListener listener) {
        super(serverUri, drafts, new HashMap() {
        }, 0);
        this.initHeartbeat();
        this.listener = listener;
    }

    private void initHeartbeat() {
        this.heartbeat = new HeartbeatTimer() {
            @Override
            public void onTimeout() {
                PushSocketClient.this.closeConnection(3000, "No response for ping");
            }

            @Override
            public void onPing() {
                PushSocketClient.this.sendPing();
            }
        };
    }

    // 网络可用时重连，否则稍后再检查
    protected synchronized void checkConnection() {
        // Synchronized and skipped while connecting or open, so overlapping checks cannot start a
        // second reconnect on this client.
        if (this.isConnecting() || this.isOpen()) {
            return;
        }

        if (CommonUtil.isNetworkAvailable(YIConfig.applicationContext)) {
            YILogger.errorUnless("==1==", SdkConstants.logEnabled);
            this.reconnect();
        } else if (!closedFlag.get()) {
            YILogger.errorUnless("==2==", SdkConstants.logEnabled);
            scheduleCheck(10000);
        }
    }

    protected void scheduleCheck(long delay) {
        handler.postDelayed(reconnectTask, delay);
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshakeData) {
        YILogger.errorUnless("===onOpen()===", SdkConstants.logEnabled);
        cancelCheck();
        heartbeat.start();
        // Both listener calls run on every open, so the manager sends a ping and reports the
        // network restored each time.
        if (listener != null) {
            listener.onConnected();
            listener.onNetworkRestored();
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        YILogger.errorUnless("====onError====", SdkConstants.logEnabled);
        if (listener != null) {
            // Errors while the device is offline are not reported to the listener.
            if (CommonUtil.isNetworkAvailable(YIConfig.applicationContext)) {
                listener.onConnectFailed(new YIException(-1,
                        "process Remote Server NotAvailable"));
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        heartbeat.stop();
        // Every close, including a normal 1000, is reported as a failure carrying the close code
        // and reason.
        if (listener != null)
            this.listener.onConnectFailed(new YIException(code, reason));
        YILogger.errorUnless("===onClose===" + code + "----reason---" + reason + "----remote---" + remote, SdkConstants.logEnabled);
        if (code == 1000) {
            YILogger.errorUnless("==normal closure==", SdkConstants.logEnabled);
        } else if (code == 1006) {
            scheduleCheck(10000);
        } else if (code == 3000) {
            YILogger.errorUnless("==connection unhealthy==", SdkConstants.logEnabled);
            checkConnection();
        } else {
            YILogger.errorUnless("==closed==", SdkConstants.logEnabled);
        }
    }

    @Override
    public void onMessage(final String message) {
        if (this.listener != null) {
            this.listener.onMessage(message);
        }
    }

    @Override
    public void onWebsocketPong(org.java_websocket.WebSocket conn, org.java_websocket.framing.Framedata data) {
        super.onWebsocketPong(conn, data);
        // Feeds each pong to the heartbeat timer, whose timeout handler closes the socket with
        // code 3000.
        heartbeat.onPong();
    }

    protected void sendRaw(String json) {
        this.send(json);
    }

    public void sendPing() {
        // Builds an empty, final PING control frame; isValid is overridden with an empty body so
        // the frame skips the library's validation.
        org.java_websocket.framing.FramedataImpl1 ping = new org.java_websocket.framing.FramedataImpl1(
                org.java_websocket.framing.Framedata.Opcode.PING) {
            @Override
            public void isValid() {

            }
        };
        ping.setFin(true);
        this.sendFrame(ping);
    }

    protected void cancelCheck() {
        handler.removeCallbacks(reconnectTask);
    }

    /**
     * After this, checkConnection no longer reschedules itself while offline. It can still call
     * reconnect() if it runs with the network up.
     */
    protected void shutdown() {
        closedFlag.set(true);
        cancelCheck();
        heartbeat.stop();
    }
}
