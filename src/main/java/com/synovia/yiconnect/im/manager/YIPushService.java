/*
 * Android Service that owns the push connection and exposes it through static helpers. onCreate
 * obtains the PushConnectionManager, registers receivers that reconnect on Wi-Fi or mobile and
 * close the socket on device shutdown, and marks the service running; onDestroy undoes these
 * steps. sendWithCallback is the send path used by the rest of the SDK. When a send fails on an
 * existing connection, its callback stays in pendingCallbacks, keyed by message text, for
 * dispatchPendingCallbacks to retry. Until onCreate has run the static socket is null, so
 * callbacks get error 113.
 */
package com.synovia.yiconnect.im.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.YILogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YIPushService extends Service {
    /**
     * Static so the static send helpers reach the same connection; assigned in onCreate.
     */
    private static PushConnectionManager webSocket;
    /**
     * Read by onTaskRemoved; nothing in this class changes it, so the restart alarm is scheduled
     * on each removal.
     */
    private static boolean restartOnTaskRemoved = true;
    private static volatile boolean running;
    /**
     * Keyed by the raw message text: buffering the same text twice replaces the earlier callback,
     * so only the latest one runs after a successful retry.
     */
    private static Map<String, DoneCallback> pendingCallbacks = new HashMap<>();
    /**
     * Used only around the reconnect in onStartCommand.
     */
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        webSocket = PushConnectionManager.getInstance(this);
        // The receiver itself also notifies YIClient of the state; this listener adds a reconnect
        // on Wi-Fi or mobile.
        connectivityReceiver = new YIConnectivityReceiver(new YIConnectivityListener() {
            @Override
            public void onWifi(Context context) {
                webSocket.reconnect();
            }
            @Override
            public void onMobile(Context context) {
                webSocket.reconnect();
            }
            @Override
            public void onNotConnected(Context context) {
                // currently, we do not handle this situation.
            }
        });

        this.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        shutdownReceiver = new YIShutdownReceiver(new YIShutdownListener() {
            @Override public void onShutdown(Context context)
            {
                webSocket.close();
            }
        });

        this.registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        running = true;
    }

    @Override
    public void onDestroy()
    {
        YILogger.errorUnless("YIPushService On Destroy", SdkConstants.logEnabled);
        if(webSocket != null){
            webSocket.disconnect();
        }
        this.unregisterReceiver(connectivityReceiver);
        this.unregisterReceiver(shutdownReceiver);
        running = false;
        super.onDestroy();
    }

    /**
     * Retries buffered sends. Failures stay buffered, and the callback runs once, when the send
     * succeeds.
     */
    protected static void dispatchPendingCallbacks() {
        // An explicit iterator lets successful entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, DoneCallback>> iterator = pendingCallbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DoneCallback> entry = iterator.next();
            String key = entry.getKey();
            DoneCallback value = entry.getValue();
            YIException exception = null;
            // With two buffered messages where the socket accepts the first and rejects the
            // second, the first is removed and its callback gets null, while the second stays
            // buffered and its callback is not called.
            if (webSocket != null) {
                if (webSocket.sendMessage(key)) {
                    iterator.remove();
                } else {
                    exception = new YIException(113, "websocket not opened.");
                }
            } else {
                exception = new YIException(113, "websocket not opened.");
            }
            if (exception == null) {
                value.internalDone(null);
            }
        }
    }

    /**
     * Synchronized on the class. Without a callback, a failed send or a missing socket is silently
     * dropped. With a callback, success reports null at once, failure on an existing socket
     * buffers it, and a missing socket reports error 113 immediately.
     */
    public static synchronized void sendWithCallback(String message, DoneCallback callback)
    {
        if (callback == null) {
            if (webSocket != null) {
                webSocket.sendMessage(message);
            }
        } else {
            if (webSocket != null) {
                if (webSocket.sendMessage(message)) {
                    callback.internalDone(null);
                } else {
                    // The callback is buffered and reports once a later dispatch sends the message.
                    // keep the callback so the message can be resent later
                    pendingCallbacks.put(message, callback);
                }
            } else {
                callback.internalDone(new YIException(113, "websocket not opened."));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        YILogger.errorUnless("===YIPushService onStartCommand===", SdkConstants.logEnabled);
        // Reconnects only when the device has a network and the socket is missing or not
        // connected, with the reconnect done under lock.
        if(CommonUtil.isNetworkAvailable(this)){
            if (isDisconnected()) {
                synchronized (lock) {
                    webSocket.reconnect();
                }
            }
        }
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
        // redeliver the last intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        YILogger.errorUnless("try to restart service on task Removed", SdkConstants.logEnabled);
        // Schedules this service to start again 500 ms later through an alarm; ELAPSED_REALTIME
        // does not wake the device, and request code 1 with FLAG_UPDATE_CURRENT reuses one pending
        // intent across removals.
        if (restartOnTaskRemoved) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                    restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +500,
                    restartServicePendingIntent);
        }
    }

    public static boolean isDisconnected()
    {
        // True when there is no connection manager yet, or when it reports not connected.
        return webSocket == null || (webSocket != null && !webSocket.isConnected());
    }

    public static boolean hasNoWebSocket()
    {
        return webSocket == null;
    }

    private static void disconnect() {
        if (webSocket != null) {
            webSocket.close();
        }
    }
    
    /**
     * Held as fields so that onDestroy unregisters the same receiver instances that onCreate
     * registered.
     */
    YIConnectivityReceiver connectivityReceiver;
    YIShutdownReceiver shutdownReceiver;
}
