// Stand-in for the group's app update SDK: the check for a new version. No update service is
// reachable here, so every check answers that no newer version is known.
package com.meituan.android.uptodate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.uptodate.model.VersionInfo;

import java.util.Map;

public class a {
    private static a instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UpdateAgent agent;
    private int notificationStyle;
    private String notificationChannel = "";

    private a(Context context) {
        agent = UpdateAgent.getInstance(context);
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    /** The device's union id, sent with checks and downloads. */
    public a b(String unionId) {
        agent.unionId = unionId == null ? "" : unionId;
        return this;
    }

    /** Asks the update service for a newer version than the one given; none is known here. */
    public void a(int appId, String version, String channel, String password, String signature, boolean debug,
                  Map<String, String> params, final com.meituan.android.uptodate.interfac.a callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(null);
            }
        });
    }

    public a a(int style) {
        notificationStyle = style;
        return this;
    }

    public a a(String channel) {
        notificationChannel = channel == null ? "" : channel;
        return this;
    }

    public a a(com.meituan.android.uptodate.interfac.c listener) {
        agent.listener = listener;
        return this;
    }

    /**
     * Offers the version: a listener that shows its own dialogs hears state 3, any other one the
     * download starting (state 4).
     */
    public void a(final VersionInfo info, String appKey) {
        if (UpdateAgent.context != null) {
            com.meituan.android.uptodate.util.e.a(UpdateAgent.context).a(info);
        }
        final com.meituan.android.uptodate.interfac.c listener = agent.listener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener.a()) {
                    listener.a(3, info, null);
                } else {
                    listener.a(4, info, null);
                    agent.download(true, agent.unionId);
                }
            }
        });
    }

    /** Installs the downloaded version; the download notification calls this. */
    public void b(Context context) {
        agent.install(context);
    }
}
