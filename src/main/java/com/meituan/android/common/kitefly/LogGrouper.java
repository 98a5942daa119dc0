/*
 * Turns logs into the JSON text that is uploaded or cached. Every payload is an array holding one
 * object with the category (the log's report channel, or fe_log_report when empty), an env built
 * from the device, the app and the log's token and thread flag, and the logs array, where each log
 * carries its JSON plus type, status, tags and raw. The Log overload of groupLogs buckets logs by
 * category, token and main-thread flag, keeping the order in which groups first appear; the
 * CachedLog overload takes groups already made and lays the values stored with each group's first
 * log over the env. The device id is read once and shared by all calls.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.DeviceInfo2;
import com.meituan.android.common.kitefly.utils.KiteLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the upload payload from logs: a JSON array whose first element holds the group's
 * "category", its "env" (the device, app and process the logs come from) and its "logs", each
 * with its "type" (the tag). Logs of one category and token travel in one payload.
 */
class LogGrouper {
    /**
     * Sent as sdkVersion in every env, except where a cached log's stored version replaces it.
     */
    static final String SDK_VERSION = "2.1.65";
    static final String DEFAULT_CATEGORY = "fe_log_report";

    /**
     * Read from the system on the first env built with a context, then reused by every later call.
     */
    private static volatile String deviceId;

    /** The device's id once a payload was built; null before. */
    static String getDeviceId() {
        return deviceId;
    }

    /** The upload payload of a single log. */
    static String buildLog(Context context, Log log) {
        List<Log> logs = new ArrayList<>();
        logs.add(log);
        // One log forms its own group; category and env come from that log alone.
        return payload(categoryOf(log), env(context, log.token, log.isMainThread), logsJson(logs));
    }

    /** The payload a log file keeps for the log. */
    static String group(Context context, Log log) {
        return buildLog(context, log);
    }

    /** The log alone, as one JSON object with its category and env. */
    static String serialize(Context context, Log log) {
        try {
            JSONObject json = logJson(log);
            json.put("category", categoryOf(log));
            json.put("env", env(context, log.token, log.isMainThread));
            return json.toString();
        } catch (JSONException e) {
            KiteLog.error("FLY_DEBUG", "LogGrouper serialize", e);
            // If adding the category or env fails, the plain toJson text is returned, with no
            // type, tags or env.
            return log.toJson().toString();
        }
    }

    /** Logs grouped by category and token; each group keyed by its payload. */
    static Map<String, List<Log>> groupLogs(Context context, List<Log> logs) {
        Map<String, List<Log>> groups = new LinkedHashMap<>();
        for (Log log : logs) {
            // The key follows everything env and the category depend on, e.g.
            // "fe_log_report#null#true"; logs differing in any part go into separate payloads.
            String key = categoryOf(log) + "#" + log.token + "#" + log.isMainThread;
            List<Log> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(log);
        }
        Map<String, List<Log>> result = new LinkedHashMap<>();
        for (List<Log> group : groups.values()) {
            // The first log stands for its group, since every log in it shares category, token and
            // thread flag.
            Log first = group.get(0);
            result.put(payload(categoryOf(first), env(context, first.token, first.isMainThread), logsJson(group)), group);
        }
        return result;
    }

    /** Cached logs, already grouped by their report metadata; each group keyed by its payload. */
    static Map<String, List<CachedLog>> groupLogs(Context context, Map<String, List<CachedLog>> cached) {
        Map<String, List<CachedLog>> result = new LinkedHashMap<>();
        for (List<CachedLog> group : cached.values()) {
            // Null or empty groups yield no payload.
            if (group == null || group.isEmpty()) {
                continue;
            }
            CachedLog first = group.get(0);
            try {
                // Starts from the current env, then replaces the versions, network type and
                // process with the first cached log's stored values, and finally copies in its
                // stored env JSON; later puts win, so a stored env key overrides everything before
                // it.
                JSONObject env = env(context, first.token, first.mainThread == 1);
                env.put("sdkVersion", first.sversion);
                env.put("osVersion", first.oversion);
                env.put("appVersion", first.aversion);
                env.put("networkType", first.networkType);
                env.put("processName", first.processName);
                if (!TextUtils.isEmpty(first.env)) {
                    JSONObject extra = new JSONObject(first.env);
                    for (java.util.Iterator<String> it = extra.keys(); it.hasNext(); ) {
                        String key = it.next();
                        env.put(key, extra.get(key));
                    }
                }
                JSONArray logs = new JSONArray();
                for (CachedLog log : group) {
                    JSONObject json = new JSONObject();
                    json.put("type", log.type);
                    json.put("ts", log.time);
                    json.put("status", log.status);
                    // Empty stored tags become an empty object, so every cached log carries a tags
                    // object.
                    json.put("tags", TextUtils.isEmpty(log.tags) ? new JSONObject() : new JSONObject(log.tags));
                    // The stored text "nil" marks no value, and the value key is left out.
                    if (!"nil".equals(log.value)) {
                        json.putOpt("value", log.value);
                    }
                    json.putOpt("details", log.details);
                    json.putOpt("raw", log.raw);
                    logs.put(json);
                }
                String category = TextUtils.isEmpty(first.category) ? DEFAULT_CATEGORY : first.category;
                result.put(payload(category, env, logs), group);
            } catch (JSONException e) {
                KiteLog.error("FLY_DEBUG", "LogGrouper groupLogs", e);
            }
        }
        return result;
    }

    private static String categoryOf(Log log) {
        return TextUtils.isEmpty(log.reportChannel) ? DEFAULT_CATEGORY : log.reportChannel;
    }

    private static JSONObject logJson(Log log) throws JSONException {
        JSONObject json = log.toJson();
        // type is the log's tag, or "default" when the tag is empty.
        json.put("type", TextUtils.isEmpty(log.tag) ? "default" : log.tag);
        json.put("status", log.status);
        // tags carries the log's option map: its extra entries plus the descriptive fields that
        // were set.
        json.put("tags", new JSONObject(log.option));
        json.putOpt("raw", log.raw);
        return json;
    }

    private static JSONArray logsJson(List<Log> logs) {
        JSONArray array = new JSONArray();
        for (Log log : logs) {
            try {
                array.put(logJson(log));
            } catch (JSONException e) {
                KiteLog.error("FLY_DEBUG", "LogGrouper logsJson", e);
            }
        }
        return array;
    }

    private static JSONObject env(Context context, String token, boolean mainThread) {
        JSONObject env = new JSONObject();
        try {
            String id = deviceId;
            // The system is asked only while no id is cached and a context is given; a null answer
            // is not cached, so later calls ask again, and putOpt leaves deviceId out.
            if (id == null && context != null) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceId = id;
            }
            env.putOpt("deviceId", id);
            // An empty or null token falls back to the token from DeviceInfo2.
            env.put("token", TextUtils.isEmpty(token) ? DeviceInfo2.getToken(context) : token);
            env.put("app", context == null ? "" : context.getPackageName());
            env.put("appVersion", DeviceInfo2.getVersionName(context));
            env.put("sdkVersion", SDK_VERSION);
            env.put("os", "android");
            env.put("osVersion", Build.VERSION.RELEASE);
            env.put("deviceType", Build.MODEL);
            env.put("processName", DeviceInfo2.getProcessName(context));
            env.put("networkType", DeviceInfo2.getNetworkType(context));
            env.put("ismain", mainThread ? 1 : 0);
            // env's ts is the time the payload is built, not the logs' own times, so the same logs
            // grouped twice give different payload text.
            env.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            KiteLog.error("FLY_DEBUG", "LogGrouper env", e);
        }
        return env;
    }

    private static String payload(String category, JSONObject env, JSONArray logs) {
        JSONObject group = new JSONObject();
        try {
            group.put("category", category);
            group.put("env", env);
            group.put("logs", logs);
        } catch (JSONException e) {
            KiteLog.error("FLY_DEBUG", "LogGrouper payload", e);
        }
        // The group is wrapped in a one-element array; a failed put above leaves the keys added
        // before it.
        return new JSONArray().put(group).toString();
    }
}
