// Stand-in for the group's statistics SDK: channels that log their events, page flags, a session; it sends nothing.
package com.meituan.android.common.statistics;

import android.content.Context;
import android.util.Log;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.channel.Channel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Statistics {
    private static final String DEFAULT_CHANNEL = "default";

    private static final Map<String, Channel> channels = new HashMap<>();
    private static final Set<String> noAutoPV = new HashSet<>();
    private static final Set<String> noAutoPD = new HashSet<>();
    private static final Set<String> noPageIdentify = new HashSet<>();
    private static Context context;
    private static AbsEnvironment environment;
    private static String session;
    private static String unionId;

    private Statistics() {
    }

    public static synchronized void init(Context ctx, AbsEnvironment env) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        environment = env;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static Channel getChannel() {
        return getChannel(DEFAULT_CHANNEL);
    }

    public static synchronized Channel getChannel(String name) {
        String key = name == null ? DEFAULT_CHANNEL : name;
        Channel channel = channels.get(key);
        if (channel == null) {
            channel = new Channel(key);
            channels.put(key, channel);
        }
        return channel;
    }

    public static synchronized void disableAutoPV(String pageInfoKey) {
        noAutoPV.add(pageInfoKey);
    }

    public static synchronized void disableAutoPD(String pageInfoKey) {
        noAutoPD.add(pageInfoKey);
    }

    public static synchronized void disableAutoPVPD(String pageInfoKey) {
        noAutoPV.add(pageInfoKey);
        noAutoPD.add(pageInfoKey);
    }

    public static synchronized void disablePageIdentify(String pageInfoKey) {
        noPageIdentify.add(pageInfoKey);
    }

    /** The id of this run of the app, made on first use. */
    public static synchronized String getSession() {
        if (session == null) {
            session = UUID.randomUUID().toString();
        }
        return session;
    }

    /** The device's id for statistics, made on first use and kept for the run. */
    public static synchronized String getUnionId() {
        if (unionId == null) {
            unionId = UUID.randomUUID().toString().replace("-", "");
        }
        return unionId;
    }

    /** An event from a web page: logged on the default channel; answers with what the host knows. */
    public static String JsToNative(String data) throws JSONException {
        Log.d("Statistics", "js " + data);
        JSONObject answer = new JSONObject();
        answer.put("session", getSession());
        answer.put("union_id", getUnionId());
        AbsEnvironment env;
        synchronized (Statistics.class) {
            env = environment;
        }
        if (env != null) {
            answer.putOpt("uid", env.getUid());
            answer.putOpt("city_id", env.getCityId());
            answer.putOpt("lat", env.getLat());
            answer.putOpt("lng", env.getLng());
        }
        return answer.toString();
    }

    public static synchronized String environmentText() {
        if (environment == null) {
            return "";
        }
        return "uid=" + environment.getUid() + " city=" + environment.getCityId()
                + " lat=" + environment.getLat() + " lng=" + environment.getLng();
    }
}
