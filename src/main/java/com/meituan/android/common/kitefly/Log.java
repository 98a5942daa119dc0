/*
 * A log record put together by Builder. build copies the builder's values, fills in the time when
 * none was given, stores the details map as JSON text, builds option from extra plus the set
 * descriptive fields, and records the thread that built it. The text, time, raw, status and
 * reportChannel stay writable and are read at their current values by toJson and by LogGrouper,
 * which groups and labels logs by reportChannel.
 */
package com.meituan.android.common.kitefly;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One log record of the reporting SDK: its text and tag, where it belongs (category, product,
 * action), its value and level, the maps that travel with it, and the thread it was made on.
 * The processors change the text (encryption), the time and the status as the record moves
 * from memory to the cache and the upload.
 */
public class Log {
    public String log;
    public final String tag;
    public final String category;
    public final Double value;
    public final int level;
    public final int type;
    public long ts;
    public final String token;
    public final String product;
    public final String action;
    public final String logId;
    /** The details as a JSON object's text, null when none were given. */
    public final String details;
    public final Map<String, Object> payload;
    public final Map<String, Object> appTag;
    public final Map<String, Object> extra;
    /** What is stored with the record as its tags: the extra values and the set descriptive fields. */
    public final Map<String, Object> option;
    public final Map<String, Object> envMaps = new HashMap<>();
    public String raw;
    public String reportChannel;
    public int status;
    public boolean isSelf;
    public final long threadId;
    public final String threadName;
    public final boolean isMainThread;

    private Log(Builder b) {
        log = b.log;
        tag = b.tag;
        category = b.category;
        value = b.value;
        level = b.level;
        type = b.type;
        // A zero or negative time means none was given: ts(0) yields the current wall-clock millis
        // at build time.
        ts = b.ts > 0 ? b.ts : System.currentTimeMillis();
        token = b.token;
        product = b.product;
        action = b.action;
        logId = b.logId;
        // The map is turned into text once here, so later changes to the caller's map don't reach
        // this log; toJson parses the text back into an object.
        details = b.details == null ? null : new JSONObject(b.details).toString();
        // payload, appTag and extra keep the maps as given; toJson reads their entries each time
        // it runs.
        payload = b.payload;
        appTag = b.appTag;
        extra = b.extra;
        // The report channel starts equal to the category; LogGrouper uses fe_log_report when it
        // is empty.
        reportChannel = b.category;
        // Extra entries go in first and the set fields after, so a field such as product
        // overwrites an extra entry of the same name, while an unset field leaves that entry
        // alone.
        option = new HashMap<>();
        if (extra != null) {
            option.putAll(extra);
        }
        putIfSet(option, "product", product);
        putIfSet(option, "action", action);
        putIfSet(option, "logId", logId);
        // payload and appTag go in as JSON objects made at build time.
        putIfSet(option, "payload", payload == null ? null : new JSONObject(payload));
        putIfSet(option, "appTag", appTag == null ? null : new JSONObject(appTag));
        Thread thread = Thread.currentThread();
        threadId = thread.getId();
        threadName = thread.getName();
        // A thread without a Looper counts as not main; the check is made on the building thread,
        // not on the thread that later reports the log.
        isMainThread = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public String getTag() {
        return tag;
    }

    /**
     * The record as a JSON object; unset fields are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value drops the key; the builder turns null text into "", so log is
            // present unless the field was later set to null.
            json.put("log", log);
            json.putOpt("tag", tag);
            json.putOpt("category", category);
            json.putOpt("value", value);
            // level, type and ts are primitives and always written, as 0 when never set.
            json.put("level", level);
            json.put("type", type);
            json.put("ts", ts);
            json.putOpt("product", product);
            json.putOpt("action", action);
            json.putOpt("logId", logId);
            if (details != null) {
                // Parsed back from text, so details nests as an object rather than as a quoted
                // string.
                json.put("details", new JSONObject(details));
            }
            putMap(json, "payload", payload);
            putMap(json, "appTag", appTag);
            putMap(json, "extra", extra);
        } catch (JSONException e) {
            // a non-finite value: the rest stays as put so far
        }
        return json;
    }

    private static void putMap(JSONObject json, String key, Map<String, Object> map) throws JSONException {
        if (map != null) {
            json.put(key, new JSONObject(map));
        }
    }

    /**
     * Collects the fields for a Log. Each setter returns the builder so calls chain, and a second
     * call to a setter replaces the first value. build may be called more than once, each call
     * making a new Log from the values held at that moment.
     */
    public static class Builder {
        private final String log;
        private String tag;
        private String category;
        private Double value;
        private int level;
        private int type;
        private long ts;
        private String token;
        private String product;
        private String action;
        private String logId;
        private Map<String, Object> details;
        private Map<String, Object> payload;
        private Map<String, Object> appTag;
        private Map<String, Object> extra;

        public Builder(String log) {
            // Null text becomes "", so a built log always starts with non-null text.
            this.log = log == null ? "" : log;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder value(double value) {
            // Stored boxed: value stays null when this setter is never called, and toJson then
            // leaves it out.
            this.value = value;
            return this;
        }

        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder ts(long ts) {
            this.ts = ts;
            return this;
        }

        public Builder timestamp(long ts) {
            // Same as ts.
            return ts(ts);
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder product(String product) {
            this.product = product;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder logId(String logId) {
            this.logId = logId;
            return this;
        }

        public Builder details(Map<String, Object> details) {
            this.details = details;
            return this;
        }

        public Builder payload(Map<String, Object> payload) {
            this.payload = payload;
            return this;
        }

        public Builder appTag(Map<String, Object> appTag) {
            this.appTag = appTag;
            return this;
        }

        public Builder extra(Map<String, Object> extra) {
            this.extra = extra;
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }

    /** The builder under the name the SDK's own processors use. */
    public static class LogBuilder extends Builder {
        public LogBuilder(String log) {
            super(log);
        }
    }
}
