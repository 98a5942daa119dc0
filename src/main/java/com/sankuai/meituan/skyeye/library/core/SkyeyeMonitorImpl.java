/*
 * Both report methods funnel into record, which builds a map per event, appends it to a bounded
 * deque under the object's lock and then logs it as JSON. events returns a copy of the deque under
 * the same lock.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records each event with the session it happened in and the time, keeps the last MAX_EVENTS of
 * them and writes each to the log.
 */
class SkyeyeMonitorImpl implements ISkyeyeMonitor {
    static final int MAX_EVENTS = 200;
    private static final String TAG = "Skyeye";

    private final Deque<Map<String, Object>> events = new ArrayDeque<>();

    @Override
    public void reportEvent(String category, String action, String label, Map customMap) {
        record(null, category, action, label, customMap);
    }

    @Override
    public void reportEventWithTag(String tag, String category, String action, String label, Map customMap) {
        record(tag, category, action, label, customMap);
    }

    /**
     * The events kept, oldest first.
     */
    synchronized List<Map<String, Object>> events() {
        // Returns a copy, so callers can iterate while other threads keep recording.
        return new ArrayList<>(events);
    }

    private void record(String tag, String category, String action, String label, Map customMap) {
        Map<String, Object> event = new HashMap<>();
        event.put("category", category);
        event.put("action", action);
        event.put("label", label);
        if (tag != null) {
            event.put("tag", tag);
        }
        if (customMap != null) {
            // The caller's map is copied, so later changes to it do not alter the stored event.
            event.put("data", new HashMap<Object, Object>(customMap));
        }
        event.put("session", Skyeye.getSessionId());
        event.put("time", System.currentTimeMillis());
        synchronized (this) {
            // When the deque already holds 200 events, the oldest is dropped before the new one is
            // added, so the size never exceeds 200.
            if (events.size() == MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(event);
        }
        Log.i(TAG, new JSONObject(event).toString());
    }
}
