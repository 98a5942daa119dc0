/*
 * Keeps the ROM channels and the push connection in static fields shared by the whole process.
 * register stores the settings through PushConfig.init and saves the tag. It then registers at
 * most one ROM channel, chosen by the detected ROM type, and creates the connection, starting it
 * only if the network is up. PushConfig.handleConnected starts the same service field again when
 * the network returns. The channel setters must be called before register, because register only
 * reads the fields.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dianping.base.push.pushservice.util.ROMUtils;

/**
 * The push SDK's entry: the app hands it the ROM channels it supports and its settings; the
 * channel of this device's ROM is registered and the app's push connection started. The token
 * the connection gets is kept in the multi-process store.
 */
public class Push {
    private static final String TAG = "Push";

    static com.dianping.xiaomipush.a xiaomiChannel;
    static com.dianping.huaweipush.HWPushChannel huaweiChannel;
    static com.dianping.meizupush.a meizuChannel;
    static PushService service;

    public static void setXiaomiChannel(com.dianping.xiaomipush.a channel) {
        xiaomiChannel = channel;
    }

    public static void setHuaweiChannel(com.dianping.huaweipush.HWPushChannel channel) {
        huaweiChannel = channel;
    }

    public static void setMeizuChannel(com.dianping.meizupush.a channel) {
        meizuChannel = channel;
    }

    /** Turns the SDK's debug log on or off. */
    public static void setDebug(boolean debug) {
        PushConfig.DeviceConfig.debug = debug;
        // Log.DEBUG when on; otherwise Integer.MAX_VALUE, which is above every android.util.Log
        // level.
        PushLog.level = debug ? Log.DEBUG : Integer.MAX_VALUE;
    }

    /** Whether a notification plays a sound. */
    public static void setSoundEnabled(Context context, boolean sound) {
        try {
            // Stored as 1 or 0. A store failure is only logged.
            MultiProcessPushStore.getInstance(context).putInt("pushSound", sound ? 1 : 0);
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
        }
    }

    /**
     * Registers the app's push: keeps its settings and the tag, registers the channel of this
     * device's ROM and starts the app's push connection when the network is up.
     */
    public static void register(Context context, PushAppConfig config, String tag) {
        // Uses the application context so the static fields and the stored config do not keep an
        // activity alive.
        Context app = context.getApplicationContext();
        PushConfig.init(app, config);
        try {
            MultiProcessPushStore.getInstance(app).putString("pushTag", tag);
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
        }
        ROMUtils.ROM_TYPE rom = ROMUtils.getRomType();
        // Only one channel is registered: the first whose ROM matches and whose field was set. On
        // any other ROM, or when the matching field is null, none is registered.
        if (rom == ROMUtils.ROM_TYPE.MIUI_ROM && xiaomiChannel != null) {
            xiaomiChannel.register(app);
        } else if (rom == ROMUtils.ROM_TYPE.EMUI_ROM && huaweiChannel != null) {
            huaweiChannel.register(app);
        } else if (rom == ROMUtils.ROM_TYPE.FLYME_ROM && meizuChannel != null) {
            meizuChannel.register(app);
        }
        // Each register replaces the service field. This method does not stop a service from an
        // earlier register.
        service = config.createPushService(app);
        // With no network the service is kept but not started; handleConnected starts it when a
        // connection appears.
        if (service != null && isConnected(app)) {
            service.start(app);
        }
    }

    /** Unregisters: stops the push connection and the ROM channels and drops the token. */
    public static void unregister(Context context) {
        Context app = context.getApplicationContext();
        if (service != null) {
            service.stop(app);
            service = null;
        }
        // Every channel that was set is unregistered, whichever one the ROM check registered.
        if (xiaomiChannel != null) {
            xiaomiChannel.unregister(app);
        }
        if (huaweiChannel != null) {
            huaweiChannel.unregister(app);
        }
        if (meizuChannel != null) {
            meizuChannel.unregister(app);
        }
        try {
            MultiProcessPushStore.getInstance(app).remove("pushToken");
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
        }
    }

    public static String getToken(Context context) {
        return PushConfig.getPushToken(context);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // False when the connectivity manager or the active network is missing.
        return info != null && info.isConnected();
    }
}
