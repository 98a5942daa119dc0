/*
 * Posts statistics events to a server and keeps failed ones in app preferences as one joined
 * string. A transport failure, an empty body or a non-zero response code appends the event to that
 * store. Each successful post takes one stored event off the front and posts it, so a working
 * connection drains the backlog one event per round trip.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;

import okhttp3.Headers;

public class StatisticsReporter {

    public static final class InstanceHolder {
        public static final StatisticsReporter INSTANCE = new StatisticsReporter();
    }

    public void postEvent(final String event) {
        LegacyRequestApi.requestByKeyListener(event, new StringHttpHandler() {
            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                LogUtils.logDebug("Statistics->postEvent fail " + responseString);
                StatisticsReporter.this.cacheEvent(event);
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                LogUtils.logDebug("Statistics->postEvent onSuccess " + responseString);
                // An empty body counts as a failure even when the status is a success.
                if (TextUtils.isEmpty(responseString)) {
                    StatisticsReporter.this.cacheEvent(event);
                    return;
                }
                CommonResponse response = JsonUtils.fromJson(responseString, CommonResponse.class);
                if (response == null || response.code != 0) {
                    LogUtils.logDebug("Statistics->postEvent code ok,but post fail ");
                    StatisticsReporter.this.cacheEvent(event);
                    return;
                }
                // Only a response with code 0 starts draining, so the backlog waits until some
                // post succeeds.
                StatisticsReporter.this.flushPendingEvents();
            }
        });
    }

    // Cached events are stored as one string joined by "@##@"; post the first and keep the rest
    private void flushPendingEvents() {
        String curString = AppPreferences.getInstance().getString("com.zallerex.statistics.events", null);
        if (!TextUtils.isEmpty(curString)) {
            int index = curString.indexOf("@##@");
            // With only one cached event there is no separator, so the whole string is that
            // event; the store is cleared and it is posted.
            if (index < 0) {
                LogUtils.logDebug("Statistics->localconent:" + curString + ",but not find @##@");
                AppPreferences.getInstance().putString("com.zallerex.statistics.events", "").apply();
                postEvent(curString);
                return;
            }
            String first = curString.substring(0, index);
            // The store keeps everything after the first separator; for example, "a@##@b@##@c"
            // posts "a" and stores "b@##@c". The event leaves the store before posting, so if that
            // post fails it is appended once at the end rather than duplicated.
            AppPreferences.getInstance().putString("com.zallerex.statistics.events", curString.substring(index + "@##@".length())).apply();
            postEvent(first);
        }
    }

    /**
     * Appends to the end of the stored string, so events are resent oldest first; an empty store
     * just takes the event on its own.
     */
    private void cacheEvent(String event) {
        String lastString = AppPreferences.getInstance().getString("com.zallerex.statistics.events", null);
        if (!TextUtils.isEmpty(lastString)) {
            event = lastString + "@##@" + event;
        }
        AppPreferences.getInstance().putString("com.zallerex.statistics.events", event).apply();
    }

    /**
     * The holder class defers creation until this first call.
     */
    public static StatisticsReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
