/*
 * Singleton that routes an event map to the handler registered for its "type" string, one dispatch
 * at a time.
 */
package com.meituan.android.common.babel;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EventDispatcher {

    private EventDispatcher() {
    }

    private static class SingletonHolder {
        private static EventDispatcher INSTANCE = new EventDispatcher();
    }

    public static EventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConcurrentMap<String, EventHandler> handlers = new ConcurrentHashMap<String, EventHandler>();

    public synchronized void dispatch(Map<String, Object> event) {
        if (handlers == null) {
            return;
        }

        // A null event, a missing, empty, non-String or unknown type, or an exception thrown by
        // the handler each ends the call with no effect.
        try {
            String type = (String) event.get("type");
            if (TextUtils.isEmpty(type))
                return;
            EventHandler handler = handlers.get(type);
            if (handler != null) {
                handler.handle(event);
            }
        } catch (Exception e) {

        }
    }
}
