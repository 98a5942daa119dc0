/*
 * Counts bridge calls by page, method, status and error code, and reports the counts in batches.
 * onCall builds a parameter map for each finished call and wraps it in a ReportKey. It then adds
 * one to that key's count in the shared static map. Once the map holds 100 distinct keys, onCall
 * calls flush. flush copies and clears the map, then reports each key with its count under
 * "titansx-bridge" and the key's timestamp in seconds. flush is public and static, so callers can
 * also send pending counts at other times.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.util.ReportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 业务数据报表上报
 * JsCallReporter内部使用map来归集同类型数据，对外提供主动flush的public方法
 */
public class JsCallReporter implements JsCallObserver {
    /**
     * Shared by all instances. put keeps the key already stored for an equal key, so each group
     * keeps the timestamp of its first call.
     */
    private static final ConcurrentHashMap<ReportKey, Long> counts = new ConcurrentHashMap<>();

    public static void flush() {
        // Copies the counts before clearing, so reporting iterates a map that no other thread
        // changes.
        final HashMap<ReportKey, Long> map = new HashMap<>(counts);
        counts.clear();
        for (Map.Entry<ReportKey, Long> item : map.entrySet()) {
            final ReportKey k = item.getKey();
            final Long v = item.getValue();
            //上报数据
            ReportUtil.report(k.timestamp, "titansx-bridge", k.params, v);
        }
    }

    @Override
    public void onCall(BaseJsHandler jsHandler, JSONObject result) {
        try {
            final HashMap<String, Object> params = new HashMap<>();
            try {
                // Any failure while reading or filtering the URL is swallowed, and the page then
                // falls back to "unknown" below.
                params.put("page", KnbManager.filterReportUrl(jsHandler.jsHost().getUrl()));
            } catch (Exception ignored) {
            }
            if (!params.containsKey("page")) {
                params.put("page", "unknown");
            }
            // Uses the method name from the call, or the handler's simple class name when that
            // name is empty.
            params.put("method", TextUtils.isEmpty(jsHandler.jsBean().method) ? jsHandler.getClass().getSimpleName() : jsHandler.jsBean().method);

            // optString gives an empty string for a missing key, so calls without status or
            // errorCode are grouped together.
            params.put("status", result.optString("status"));
            params.put("code", result.optString("errorCode"));
            final ReportKey k = new ReportKey(params);
            final Long existsValue = counts.get(k);
            // The first call for a key stores 1. A later call with an equal key adds 1 to the
            // existing count.
            counts.put(k, (existsValue == null ? 0 : existsValue) + 1);
            // The threshold counts distinct keys, not calls: 100 calls with the same page, method,
            // status and code fill one entry.
            if (counts.size() >= 100) {
                flush();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Groups calls by a copy of their parameters. The timestamp is carried for reporting but is
     * left out of hashCode and equals.
     */
    private final static class ReportKey {
        final HashMap<String, Object> params = new HashMap<>();
        final long timestamp;

        ReportKey(Map<String, Object> params) {
            if (params != null) this.params.putAll(params);
            // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
            this.timestamp = System.currentTimeMillis() / 1000;
        }

        @Override
        public final int hashCode() {
            return params.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof ReportKey)) return false;
            ReportKey item = (ReportKey) obj;
            // Equal sizes, plus every own entry matching, mean the key sets correspond, except
            // where a null value matches an absent key.
            if (params.size() != item.params.size()) return false;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                final Object myValue = entry.getValue();
                final Object otherValue = item.params.get(entry.getKey());
                // a null value matches a missing or empty one
                if (myValue == null) {
                    if (otherValue == null || TextUtils.isEmpty(otherValue.toString())) {
                        continue;
                    } else {
                        return false;
                    }
                }
                if (!myValue.equals(otherValue)) {
                    return false;
                }
            }
            return true;
        }
    }
}
