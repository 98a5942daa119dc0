/*
 * Keeps configs in a private SharedPreferences file chosen by init, which getConfig reads, so
 * every read before init gives null. register stores the listener, answers it at once on the
 * caller's thread with the kept text and queues fetch on one background thread. fetch builds a
 * query from the base property, the type and a test flag, downloads the config and, when the text
 * differs, stores it and notifies every listener of that type on the background thread. A listener
 * can therefore hear about a type twice: once from register and once for each changed fetch.
 */
package com.meituan.android.common.horn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The remote configs of the app, one text per type. Each config is kept on disk, handed to the
 * type's listeners when they register and whenever a fetch brings a new one. Fetches go to the
 * config service named by the system property {@value #URL_PROPERTY}; without it only the kept
 * configs are known.
 */
public class HornManager {
    public static final String URL_PROPERTY = "horn.config.url";
    private static final String PREFS = "horn_configs";

    public static volatile boolean debugMode;
    /** Types whose configs are asked for from the test environment. */
    public static final Map<String, Boolean> testModeMap = new ConcurrentHashMap<>();

    /**
     * One copy-on-write list per type, so fetch can iterate while register adds without locking.
     */
    private static final ConcurrentHashMap<String, List<HornListener>> LISTENERS = new ConcurrentHashMap<>();
    /**
     * A single thread runs fetches one at a time, so two fetches never race between comparing and
     * storing a config.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Volatile, so getConfig and fetch on other threads see the prefs set by init.
     */
    private static volatile SharedPreferences prefs;
    /**
     * Created lazily on the first fetch, under the class lock.
     */
    private static OkHttpClient client;

    private static Context boundContext;

    /**
     * Binds the kept configs to the app; a later call with the same app changes nothing.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An identity check: the same app context again keeps the current prefs, while a different
        // one rebinds them.
        if (app != boundContext) {
            boundContext = app;
            prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /**
     * The kept config of the type, or null when none is known.
     */
    public static String getConfig(String type) {
        SharedPreferences p = prefs;
        return p == null ? null : p.getString(type, null);
    }

    /**
     * Adds the listener, tells it the kept config at once and asks the service for a newer one.
     */
    public static void register(final String type, HornListener listener) {
        if (TextUtils.isEmpty(type) || listener == null) {
            return;
        }
        List<HornListener> list = LISTENERS.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            // If another thread registered the same type first, its list is used and this new one
            // is discarded.
            List<HornListener> old = LISTENERS.putIfAbsent(type, list);
            if (old != null) {
                list = old;
            }
        }
        // A listener added twice is called twice for each change.
        list.add(listener);
        String kept = getConfig(type);
        // enable is true only when a config is kept; before init, or with nothing kept, the
        // listener gets false and null.
        listener.onChanged(kept != null, kept);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetch(type);
            }
        });
    }

    private static void fetch(String type) {
        String base = System.getProperty(URL_PROPERTY);
        HttpUrl url = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        // Without a base URL, or before init, nothing is fetched and listeners hear only the kept
        // config.
        if (url == null || prefs == null) {
            return;
        }
        Boolean test = testModeMap.get(type);
        HttpUrl request = url.newBuilder()
                .addQueryParameter("type", type)
                .addQueryParameter("os", test != null && test ? "android_test" : "android")
                .build();
        synchronized (HornManager.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
        }
        // try-with-resources closes the response and its body.
        try (Response response = client.newCall(new Request.Builder().url(request).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                HornLogger.errorLog("horn", "fetch " + type + ": HTTP " + response.code());
                return;
            }
            String config = response.body().string();
            // An unchanged text neither writes nor notifies.
            if (!config.equals(getConfig(type))) {
                // apply() writes to disk in the background, but later getConfig calls already see
                // the new text.
                prefs.edit().putString(type, config).apply();
                List<HornListener> list = LISTENERS.get(type);
                if (list != null) {
                    for (HornListener l : list) {
                        l.onChanged(true, config);
                    }
                }
            }
        } catch (IOException e) {
            HornLogger.debugLog("horn", "fetch " + type + " failed", e);
        }
    }
}
