/*
 * Holds Pike's process-wide settings in static fields: the identity and key provider from init,
 * the debug flags, and the remote switches that applyConfig overwrites. Readers may call the
 * getters at any time. The remote switches and the command map are volatile, so a config applied
 * on one thread is seen by others, while the init values and debug fields are plain statics.
 */
package com.dianping.sdk.pike;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pike's switches: set by PikeLauncher.init from the app, and by the remote config JSON that
 * applyConfig reads. Until a config arrives Pike is enabled, statistics are on, and no command is
 * adapted to Pike.
 */
public class PikeSwitch {

    private static Context appContext;
    private static int appId;
    private static String tag;
    private static PikeLauncher.KeyProvider keyProvider;

    private static boolean debug;
    private static String debugServer;
    private static volatile boolean enabled = true;
    private static volatile boolean statisticsEnabled = true;
    private static volatile int statisticsCode;
    private static volatile boolean pikeAdaptEnabled;
    private static volatile boolean allCommandsAdapted;
    private static volatile boolean forbidBizMessageId;
    /**
     * Replaced as a whole and never changed in place, so a reader holding the old map is
     * unaffected by a new config. It starts empty, so no command is adapted.
     */
    private static volatile Map<String, Boolean> adaptedCommands = Collections.emptyMap();

    public static void init(Context context, int id, String appTag, PikeLauncher.KeyProvider provider) {
        appContext = context == null ? null : context.getApplicationContext();
        appId = id;
        tag = appTag;
        keyProvider = provider;
        // Debug follows the app's debuggable flag, and a null context leaves it false. setDebug
        // can override it later, and calling init again resets it.
        debug = appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reads the remote switches: "enable", "statistics", "statisticsCode", "adapt", "adaptAll",
     * "forbidBizMessageId" and the "commands" object of command name to adapted flag. Missing keys
     * keep their current values.
     */
    public static void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        // Each optBoolean or optInt call falls back to the current value, so a key that is absent
        // or not readable as that type changes nothing. For example, {"statistics":false} changes
        // only statisticsEnabled.
        enabled = config.optBoolean("enable", enabled);
        statisticsEnabled = config.optBoolean("statistics", statisticsEnabled);
        statisticsCode = config.optInt("statisticsCode", statisticsCode);
        pikeAdaptEnabled = config.optBoolean("adapt", pikeAdaptEnabled);
        allCommandsAdapted = config.optBoolean("adaptAll", allCommandsAdapted);
        forbidBizMessageId = config.optBoolean("forbidBizMessageId", forbidBizMessageId);
        // A present "commands" object replaces the whole map, so commands missing from it are
        // dropped; an absent one keeps the previous map. Values that are not booleans become
        // false.
        JSONObject commands = config.optJSONObject("commands");
        if (commands != null) {
            Map<String, Boolean> map = new HashMap<>();
            Iterator<String> keys = commands.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, commands.optBoolean(key));
            }
            // The map is built fully before it is published, so readers never see it half-filled.
            adaptedCommands = Collections.unmodifiableMap(map);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getAppId() {
        return appId;
    }

    public static String getTag() {
        return tag;
    }

    /**
     * The alias Pike registers for this device: the key the app's KeyProvider hands out.
     */
    public static String getAlias() {
        // The provider is asked on every call rather than cached, so a new key shows at once.
        // Returns null before init.
        return keyProvider == null ? null : keyProvider.getKey();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * "host:port" of a test server, used in debug mode instead of the served addresses.
     */
    public static String getDebugServer() {
        return debugServer;
    }

    public static void setDebugServer(String server) {
        debugServer = server;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public static int getStatisticsCode() {
        return statisticsCode;
    }

    public static boolean isPikeAdaptEnabled() {
        return pikeAdaptEnabled;
    }

    public static boolean isAllCommandsAdapted() {
        return allCommandsAdapted;
    }

    public static Map<String, Boolean> getAdaptedCommands() {
        return adaptedCommands;
    }

    public static boolean forbidBizMessageId() {
        return forbidBizMessageId;
    }
}
