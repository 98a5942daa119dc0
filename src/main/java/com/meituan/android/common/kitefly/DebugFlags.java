/*
 * Static entry point through which every report method passes its log to write. write turns the
 * log into JSON, adds the app name and version set by setAppInfo, a token and, for immediate logs,
 * a flag, then prints it as one line to the device log. init runs once per process with the first
 * non-null context: it keeps the application context and sets the three output switches from the
 * app's debuggable flag. All state is static and shared by every thread, so the volatile switches
 * and concurrent collections are read and changed from any caller.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The entry of the reporting SDK: its switches (debug output, mock server), the app it reports
 * for, and where logs are handed in. Each log is written to the device log under
 * {@link #LOG_TAG} as one JSON line; debug logs only in debug builds.
 */
public class DebugFlags {
    public static final String LOG_TAG = "KiteFly";

    public static volatile boolean DEBUG;
    public static volatile boolean isDebug;
    public static volatile boolean logEnabled;
    public static volatile boolean mockEnabled;
    /** Extra token per log tag, sent with that tag's logs. */
    public static final Map<String, String> tokenMap = new ConcurrentHashMap<>();

    /**
     * Ids passed to pickup; a concurrent set, so marking and checking need no lock.
     */
    private static final Set<String> pickedUp = ConcurrentHashMap.newKeySet();
    private static volatile Context context;
    private static volatile String appName;
    private static volatile String appVersion;

    public static synchronized void init(Context ctx) {
        // Only the first non-null context counts, so a later init leaves the switches as they
        // were, including any value set by hand after the first init.
        if (ctx == null || context != null) {
            return;
        }
        // Keeps the application context where there is one, else the context given.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        ApplicationInfo info = context.getApplicationInfo();
        // A missing ApplicationInfo counts as not debuggable, which leaves DEBUG, isDebug and
        // logEnabled false.
        boolean debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DEBUG = debuggable;
        isDebug = debuggable;
        logEnabled = debuggable;
    }

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    /** Marks a sampling id whose logs are reported whatever the sample rate. */
    public static void pickup(String id) {
        if (id != null) {
            pickedUp.add(id);
        }
    }

    public static boolean isPickedUp(String id) {
        return id != null && pickedUp.contains(id);
    }

    public static void recordEvent(String tag, String action, Map<String, Object> payload) {
        // Events and metrics are logs with empty text, told apart only by their category; the
        // metric's batch travels as its logId.
        reportLog(new Log.Builder("").tag(tag).category("event").action(action).payload(payload).build());
    }

    public static void recordMetric(String tag, String batch, Map<String, Object> metricMap) {
        reportLog(new Log.Builder("").tag(tag).category("metric").logId(batch).details(metricMap).build());
    }

    public static void reportLog(Log log) {
        write(log, false);
    }

    public static void reportDebugLog(Log log) {
        // Dropped unless DEBUG is set, which init does only for debuggable apps.
        if (DEBUG) {
            write(log, false);
        }
    }

    public static void reportLogs(List<Log> logs) {
        // A null list is ignored; null entries inside it are skipped by write.
        if (logs == null) {
            return;
        }
        for (Log log : logs) {
            write(log, false);
        }
    }

    public static void reportLogImmediately(Log log) {
        write(log, true);
    }

    private static void write(Log log, boolean immediate) {
        if (log == null) {
            return;
        }
        org.json.JSONObject json = log.toJson();
        try {
            // putOpt leaves a key out when its value is null, so app and appVersion are missing
            // until setAppInfo has run.
            json.putOpt("app", appName);
            json.putOpt("appVersion", appVersion);
            // The log's own token wins and the tokenMap entry for its tag is used only when the
            // log has none; a null tag never reaches the map, whose get would throw on a null key.
            String token = log.tag == null ? null : tokenMap.get(log.tag);
            json.putOpt("token", log.token != null ? log.token : token);
            if (immediate) {
                json.put("immediate", true);
            }
        } catch (org.json.JSONException e) {
            // only string and boolean values are added here
        }
        android.util.Log.i(LOG_TAG, json.toString());
    }
}
