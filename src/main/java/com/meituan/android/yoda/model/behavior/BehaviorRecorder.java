package com.meituan.android.yoda.model.behavior;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Records how the user typed on the verification page in front (which input, how many characters,
 * when, never the text itself) and sends it with the next request as "behavior". A page's record
 * starts when it comes to the front; one that goes to the back stops recording.
 */
public final class BehaviorRecorder {

    private static final int MAX_EVENTS = 64;

    private static String page;
    private static long pageStart;
    private static JSONArray events = new JSONArray();

    private BehaviorRecorder() {
    }

    public static synchronized void onActivityResume(Activity activity) {
        page = activity.getClass().getSimpleName();
        pageStart = SystemClock.elapsedRealtime();
        events = new JSONArray();
    }

    public static synchronized void onActivityPause(Activity activity) {
        if (activity.getClass().getSimpleName().equals(page)) {
            page = null;
        }
    }

    public static synchronized void record(View view, String text) {
        if (page == null || view == null || events.length() >= MAX_EVENTS) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("view", view.getId());
            event.put("length", text == null ? 0 : text.length());
            event.put("time", SystemClock.elapsedRealtime() - pageStart);
            events.put(event);
        } catch (org.json.JSONException ignored) {
            // the values above are always valid JSON
        }
    }

    public static void recordInput(View view, String text) {
        record(view, text);
    }

    /** Adds the page's record so far; nothing while no page is recording. */
    public static synchronized void appendParams(HashMap<String, String> params) {
        if (page != null) {
            params.put("behavior", events.toString());
        }
    }
}
