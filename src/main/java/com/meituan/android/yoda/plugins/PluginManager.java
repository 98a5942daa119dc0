package com.meituan.android.yoda.plugins;

import android.text.TextUtils;

import com.meituan.android.yoda.interfaces.EventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the host gives the verification: the server (the setting yoda.url, a system property such
 * as http://127.0.0.1:PORT; this machine when unset), the notify URL the server named for the
 * running flow, and the device fingerprint (the sign-in's registered fingerprint plugin).
 */
public final class PluginManager {

    public static final String SETTING = "yoda.url";
    static final String DEFAULT_SERVER = "http://127.0.0.1";
    private static final String[] DEFAULT_PATHS = {"/yoda/notify"};

    private static final PluginManager INSTANCE = new PluginManager();

    private volatile String notifyUrl;
    private final List<EventCallback> eventCallbacks = new CopyOnWriteArrayList<>();
    private final FingerprintProvider fingerprintProvider = new FingerprintProvider() {
        @Override
        public String getFingerprint() {
            try {
                String fingerprint = com.meituan.passport.plugins.PluginManager.getInstance()
                        .getFingerprintPlugin().fingerprint();
                return fingerprint == null ? "" : fingerprint;
            } catch (IllegalStateException e) {
                return "";
            }
        }
    };

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** The verification server's base URL, without a trailing slash. */
    public String getServerUrl() {
        String server = System.getProperty(SETTING);
        if (TextUtils.isEmpty(server)) {
            server = DEFAULT_SERVER;
        }
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public String getDefaultUrl(int index) {
        return getServerUrl() + DEFAULT_PATHS[index];
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public FingerprintProvider getFingerprintProvider() {
        return fingerprintProvider;
    }

    public void registerEventCallback(EventCallback callback) {
        if (callback != null && !eventCallbacks.contains(callback)) {
            eventCallbacks.add(callback);
        }
    }
}
