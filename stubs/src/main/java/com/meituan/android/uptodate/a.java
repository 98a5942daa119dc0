// Stand-in for the group's app update SDK: the check for a new version. The check is posted to the
// update service that the setting `update.url` (a system property) names; while it is unset, or the
// service can't be reached or answers otherwise than with a version, the check fails (no version).
package com.meituan.android.uptodate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.uptodate.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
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

    /**
     * Asks the update service for a newer version than the one given, off the main thread; the
     * callback hears the version offered, or null when the check failed.
     */
    public void a(final int appId, final String version, final String channel, final String password,
                  final String signature, final boolean debug, final Map<String, String> params,
                  final com.meituan.android.uptodate.interfac.a callback) {
        if (callback == null) {
            return;
        }
        final String url = System.getProperty("update.url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VersionInfo info = url == null || url.isEmpty() ? null
                        : check(url, appId, version, channel, password, signature, debug, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(info);
                    }
                });
            }
        }, "uptodate-check").start();
    }

    /** Posts the check as a form; the answer is a JSON object with the version's fields. */
    private VersionInfo check(String url, int appId, String version, String channel, String password,
                              String signature, boolean debug, Map<String, String> params) {
        Map<String, String> form = new LinkedHashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        form.put("appId", String.valueOf(appId));
        form.put("version", version == null ? "" : version);
        form.put("channel", channel == null ? "" : channel);
        form.put("password", password == null ? "" : password);
        form.put("signature", signature == null ? "" : signature);
        form.put("debug", String.valueOf(debug));
        form.put("uuid", agent.unionId);
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            VersionInfo info = new VersionInfo();
            info.isUpdated = json.optBoolean("isUpdated", false);
            info.forceupdate = json.optInt("forceupdate", 0);
            info.changeLog = json.optString("changeLog", null);
            return info;
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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
