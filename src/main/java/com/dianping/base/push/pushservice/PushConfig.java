/*
 * Holds the settings that Push.register passes to init in static fields. DeviceConfig keeps the
 * application context and the PushAppConfig, appName keeps the package name, and a PushMonitor is
 * built from the version code and the app key. Every reader of these fields, from the small icon
 * to the foreground notification, falls back to a default or null until init has run. The token
 * and the test-environment flag are read from the multi-process store on each call rather than
 * cached. handleConnected and handleDisconnected act on the same Push.service field that register
 * set.
 */
package com.dianping.base.push.pushservice;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.dianping.base.push.pushservice.recorder.PushRecorder;
import com.meituan.uuid.GetUUID;

/**
 * What the push SDK knows of the app it runs in: the version, the app's settings and the token,
 * and the network changes that start and stop its connection.
 */
public class PushConfig {
    public static final String SDK_VERSION = "1.0.0";

    /**
     * Empty until init runs; after that it holds the package name.
     */
    public static String appName = "";

    private static com.dianping.monitor.Monitor monitorService;

    /** Keeps the app's settings and context; called when the app registers its push. */
    static void init(Context context, PushAppConfig config) {
        DeviceConfig.context = context.getApplicationContext();
        DeviceConfig.config = config;
        appName = context.getPackageName();
        // Each init replaces the monitor, so a second register reports with the newest version
        // code and app key.
        monitorService = new PushMonitor(context, versionCode(context), config.getAppKey());
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found reports version code 0.
            return 0;
        }
    }

    /** The monitor the SDK reports its requests to; none before the app registered its push. */
    public static com.dianping.monitor.Monitor getMonitorService() {
        return monitorService;
    }

    public static String getPushToken(Context context) {
        try {
            // Returns the empty string when no token is stored or the store cannot be read.
            return MultiProcessPushStore.getInstance(context).getString("pushToken", "");
        } catch (Exception e) {
            PushLog.error("PushConfig", e.toString());
            return "";
        }
    }

    /** The network came up: the push connection starts again if the app registered one. */
    public static void handleConnected(Context context, String action) {
        PushLog.debug("PushConfig", "connected on " + action);
        // Does nothing before register or after unregister, when Push.service is null.
        if (Push.service != null) {
            Push.service.start(context.getApplicationContext());
        }
    }

    /** The network went: the push connection stops until it comes back. */
    public static void handleDisconnected(Context context) {
        PushLog.debug("PushConfig", "disconnected");
        if (Push.service != null) {
            // Stops the service but keeps the field, so the next handleConnected can restart it.
            Push.service.stop(context.getApplicationContext());
        }
    }

    /** The device and the app's settings, as the SDK's reports and notifications read them. */
    public static class DeviceConfig {
        static Context context;
        static PushAppConfig config;
        static boolean debug;
        static PushRecorder recorder;

        /**
         * This getter and getConfigTaskRecorder both return this one field.
         */
        public static PushRecorder getRecorder() {
            return recorder;
        }

        /** The recorder of the background tasks: the same recorder the log goes to. */
        public static PushRecorder getConfigTaskRecorder() {
            return recorder;
        }

        public static boolean isDebug() {
            return debug;
        }

        /** Whether the app runs against the push test environment, as the env switch stored it. */
        public static boolean isTestEnv(Context context) {
            return isBeta(context);
        }

        public static boolean isBeta(Context context) {
            try {
                // Only the stored value "beta" counts. A missing pushEnv reads as "product", and a
                // store failure reads as not beta.
                return "beta".equals(MultiProcessPushStore.getInstance(context).getString("pushEnv", "product"));
            } catch (Exception e) {
                return false;
            }
        }

        public static int getSmallIcon() {
            // Before init, uses the platform's stat_notify_chat drawable.
            return config != null ? config.getNotificationSmallIconRes() : android.R.drawable.stat_notify_chat;
        }

        public static String getDeviceId() {
            // Null before init.
            return context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        }

        public static String getMac() {
            if (context == null) {
                return null;
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            // Null when there is no context, no Wi-Fi service or no connection info.
            return info != null ? info.getMacAddress() : null;
        }

        public static String getUnionId() {
            return context != null ? GetUUID.getInstance().getUUID(context) : null;
        }

        /** Location goes with the reports only where the app holds the location permission. */
        public static boolean isReportLocation() {
            // Checks only the coarse location permission; false before init.
            return context != null && context.checkCallingOrSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * The notification a foreground push service shows, in the app's channel and icon; none
         * before the app registered its settings.
         */
        public static Notification getConfigFgNotification(Context context) {
            if (config == null) {
                return null;
            }
            // From Android O a builder needs a channel id, taken from the app's settings; older
            // versions build without one.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, config.getChannelId()) : new Notification.Builder(context);
            return builder.setSmallIcon(config.getNotificationSmallIconRes()).setContentTitle(config.getChannelName()).build();
        }
    }
}
