/*
 * Pairs an event name with a handler that receives that event's data as JSON.
 */
package com.sankuai.meituan.android.knb.listener;

import org.json.JSONObject;

/**
 * Told of one named event of the page: its container's lifecycle ("start", "resume", "pause",
 * "stop", "destroy") or a message the page's script posts under that name.
 */
public interface LifecycleListener {

    String getEventName();

    void onEvent(JSONObject data);
}
