/*
 * Owns the push WebSocket connection and turns its events into results for the rest of the SDK.
 * The constructor opens the socket, and PushSocketClient reports back through the listener methods
 * here. On each open a routing ping is sent and repeated every 5 seconds until any message
 * arrives, and a background message sync starts that retries with growing delays.
 * connectWithService keeps one pending YIServiceCallback, completed by whichever comes first of
 * the ping reply, another message, a connection failure or the timeout, and then cleared.
 */
package com.synovia.yiconnect.im.manager;

import android.content.Context;

import com.synovia.yiconnect.im.bean.YIConnectServiceConfig;
import com.synovia.yiconnect.im.bean.YIReceivedBaseBean;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.YILogger;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Description: 消息推送
 */
public class PushConnectionManager implements PushSocketClient.PushSocketListener {

    /**
     * Callbacks queued by ensureConnected while the socket is not open.
     */
    private List<YICallback> callbacks = new LinkedList();
    // 重连次数
    private static int reconnectAttempt = 0;
    //重连间隔
    private static long[] retryDelays = new long[]{
            2000,
            5000,
            10000,
            30000,
            60000
    };
    /**
     * Single-thread scheduler shared by all instances; here it runs only the periodic ping resend.
     */
    private static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    // socket消息推送客户端
    private volatile PushSocketClient socketClient;
    private static PushConnectionManager instance;
    /**
     * Pending result for connectWithService; null when nothing is waiting.
     */
    private YIServiceCallback serviceCallback;

    /**
     * Handle of the ping resend started in onConnected and cancelled by the next parsed message.
     */
    private Future reSendPingFuture;

    /**
     * 单例
     */
    public synchronized static PushConnectionManager getInstance(Context context) {
        if (instance == null)
            instance = new PushConnectionManager(context);
        return instance;
    }

    //构造函数
    public PushConnectionManager(Context context) {
        YILogger.errorUnless("begin to invoke YIPushConnectionManager(Context)", SdkConstants.logEnabled);
        connect();
    }

    /**
     * 延迟后同步远端消息，失败则按间隔重试
     */
    private void scheduleReconnect(final long delay) {
        // Each call starts a new thread that sleeps for delay ms, then asks for a remote message
        // sync. On failure it calls itself again, and the static reconnectAttempt picks the delay
        // from retryDelays: 2000, 5000, 10000 and 30000 ms, then 60000 ms on every later failure.
        // A success resets the count to 0.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(delay);
                    MessageRequestBuilder.synchronizeMessageFromRemote(new YISyncMessageFromRemoteCallback() {
                        @Override
                        public void done(YIException exception) {
                            if (exception != null) { //同步消息失败
                                if (reconnectAttempt < 4) {
                                    scheduleReconnect(retryDelays[reconnectAttempt]);
                                    reconnectAttempt++;
                                } else {
                                    scheduleReconnect(retryDelays[4]);
                                }
                            } else { //同步消息成功
                                reconnectAttempt = 0;
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    //打开连接
    private void connect() {
        // A new client is built only when none exists or the old one reports isClosed(). The old one is
        // shut down first, so its pending checks and heartbeat stop.
        if (socketClient == null || socketClient.isClosed()) {
            if (socketClient != null) {
                YILogger.error("destroy socketClient first which is closed.");
                socketClient.shutdown();
            }
            // The server address is read from preferences under the key SdkConstants.socketUrl,
            // with that same constant as the fallback value.
            socketClient = new PushSocketClient(
                    URI.create(AppPreferences.getInstance().getString(SdkConstants.socketUrl, SdkConstants.socketUrl)),
                    new org.java_websocket.drafts.Draft_6455(), this);

            socketClient.connect();
            YILogger.errorUnless("connect to server: " + AppPreferences.getInstance().getString(SdkConstants.socketUrl,SdkConstants.socketUrl), SdkConstants.logEnabled);
        }
    }

    protected void reconnect() {
        // Builds no new client; it only reschedules the existing client's check, and does nothing
        // unless that client reports closed.
        ensureConnected(null);
    }

    /**
     * 关闭socket
     */
    public void closeSocket(int code, String reason) {
        // A connecting or open socket is closed with the given code; a closing one is shut down
        // and dropped so the next connect builds a fresh client; a closed or missing client is
        // left as it is.
        if (socketClient != null && (socketClient.isConnecting() || socketClient.isOpen())) {
            try {
                socketClient.close(code, reason);
                socketClient.shutdown();
            } catch (Exception e) {
                YILogger.errorUnless("Close socket client failed:  " + e, SdkConstants.logEnabled);
            }

        } else if (socketClient != null && socketClient.isClosing()) {
            socketClient.shutdown();
            socketClient = null;
        }
    }

    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs when no ping reply removed it within SdkConstants.timeoutMillis; it fails the
            // pending callback with code -1 and clears it so a later reply cannot complete it
            // again.
            synchronized (this) {
                if (serviceCallback != null) {
                    YILogger.error("connectWithService failed for " + "Request IM server failed.");
                    serviceCallback.internalDone(new YIException(-1, "Request IM server failed."));
                    serviceCallback = null;
                }
            }
        }
    };

    /**
     * 分配机器人
     */
    public void connectWithService(final YIConnectServiceConfig connectServiceConfig, YIServiceCallback callback) {
        // Only the latest callback is kept, so a second call before completion replaces the first;
        // pings later read the saved routing back with getInt("routing", 1).
        this.serviceCallback = callback;
        AppPreferences.getInstance().put("routing", connectServiceConfig.getGroupWithCustomerServiceRobot());
        AppPreferences.getInstance().put(SdkConstants.labelsKey, connectServiceConfig.getLabelForRobot());
        AppPreferences.getInstance().put(SdkConstants.deviceTokenKey, connectServiceConfig.getDeviceToken());
        YIPushService.sendWithCallback(YIMessage.getInstance().createPing(connectServiceConfig.getGroupWithCustomerServiceRobot()), null);
        // Removed in onMessage when a ping reply arrives.
        YIConfig.handler.postDelayed(connectTimeoutTask, SdkConstants.timeoutMillis);
    }

    /**
     * The socket reports every close here, including a normal 1000, and errors while the network
     * is up; only a pending connectWithService callback is affected.
     */
    @Override
    public void onConnectFailed(YIException exception) {
        synchronized (this) {
            if (serviceCallback != null) {
                YILogger.error("connectWithService failed for" + exception.getMessage());
                serviceCallback.internalDone(exception);
                serviceCallback = null;
            }
        }
    }

    /**
     * 保证连接
     */
    protected void ensureConnected(YICallback callback) {
        // An open socket returns at once without queuing the callback. A closed one has its
        // pending check removed before a new one is posted 1 second later, so repeated calls do
        // not stack checks.
        if (socketClient != null && socketClient.isOpen()) {
            YILogger.errorUnless("push connection is open", SdkConstants.logEnabled);
            return;
        } else if (socketClient != null && socketClient.isClosed()) {
            YILogger.errorUnless("==do reconnect==", SdkConstants.logEnabled);
            socketClient.cancelCheck();
            socketClient.scheduleCheck(1000);
        }
        if (callback != null)
            callbacks.add(callback);
    }

    /**
     * 发送消息
     */
    public boolean sendMessage(String message) {
        // Nothing is buffered: while the socket is not open this returns false and the message is
        // not sent.
        if (socketClient != null && socketClient.isOpen()) {
            socketClient.sendRaw(message);
            return true;
        }
        return false;
    }

    /**
     * 发送ping消息
     */
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            YILogger.errorUnless("reSendPing", SdkConstants.logEnabled);
            // Uses the routing value saved by connectWithService, or 1 if none was saved.
            YIPushService.sendWithCallback(YIMessage.getInstance().createPing(AppPreferences.getInstance().getInt("routing", 1)), null);
        }
    };

    @Override
    public void onMessage(final String message) {
        try {
            final YIReceivedBaseBean bean = com.synovia.yiconnect.com.json.codec.JsonCodec.parse(message, YIReceivedBaseBean.class);
            // Any message that parses counts as a sign of life and stops the ping resend, whether
            // or not it is a ping reply.
            if (reSendPingFuture != null && !reSendPingFuture.isCancelled()) {
                YILogger.errorUnless("reSendPingFuture cancel", SdkConstants.logEnabled);
                reSendPingFuture.cancel(true);
            }
            // A code-0 ping reply flushes queued sends, removes the timeout and completes the
            // pending callback with success.
            if (bean.getCode() == 0 && "ping-reply".equals(bean.getCmd())) {
                YIPushService.dispatchPendingCallbacks();
                YIConfig.handler.removeCallbacks(connectTimeoutTask);
                synchronized (this) {
                    if (serviceCallback != null) {
                        YILogger.error("connectWithService success.");
                        serviceCallback.internalDone(null);
                        serviceCallback = null;
                    }
                }
            } else {
                // Any other message while a callback is pending fails it with code 1 and the
                // received code in the text.
                synchronized (this) {
                    if (serviceCallback != null) {
                        serviceCallback.internalDone(new YIException(1, "connectWithService failed with errorCode[" + bean.getCode() + "]."));
                        serviceCallback = null;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The raw text always goes to the decoder on the handler thread, even when JSON parsing
        // failed above.
        YIConfig.handler.post(new Runnable() {
            @Override
            public void run() {
                YIClient.getInstance().deCodeMessage(message);
            }
        });
    }

    public boolean isConnected() {
        return socketClient != null && socketClient.isOpen();
    }


    @Override
    public void onNetworkRestored() {
        YIConfig.handler.post(new Runnable() {
            @Override
            public void run() {
                YIClient.getInstance().notifyNetWorkStatusChange(1000, true);
            }
        });
    }

    public void disconnect() {
        close();
    }

    public void close() {
        // 1000 is the normal-closure code, for which PushSocketClient.onClose schedules no new
        // check.
        this.closeSocket(1000, "");
    }


    @Override
    public void onConnected() {
        // Used as milliseconds: the first resend comes 5000 ms after this ping, then one every
        // 5000 ms until a message arrives.
        final long reSendPingSeconds = 5000;
        YIPushService.sendWithCallback(YIMessage.getInstance().createPing(AppPreferences.getInstance().getInt("routing", 1)), null);
        if (reSendPingFuture != null) {
            // Cancels a resend left from an earlier open, so only one runs at a time.
            reSendPingFuture.cancel(true);
        }
        reSendPingFuture = scheduler.scheduleAtFixedRate(pingTask, reSendPingSeconds, reSendPingSeconds, TimeUnit.MILLISECONDS);
        // Starts a message sync at once; its failures retry by themselves through
        // scheduleReconnect.
        scheduleReconnect(0);
    }

}
