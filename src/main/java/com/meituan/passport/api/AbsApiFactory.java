/*
 * Assembles a Retrofit client for the passport server. The subclass supplies the API interface
 * type, and the network plugin supplies the environment, call factory and extra interceptors.
 * create reads the plugin, picks the base URL for its environment, lets serverUrl override the
 * host and adds the passport's own interceptors after the plugin's. Each call builds a new
 * Retrofit instance.
 */
package com.meituan.passport.api;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.interceptor.DeviceInfoInterceptor;
import com.meituan.passport.interceptor.SdkInfoInterceptor;
import com.meituan.passport.interceptor.UtmInterceptor;
import com.meituan.passport.plugins.NetworkPlugin;
import com.meituan.passport.plugins.PluginManager;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;

/**
 * Builds an API interface of the passport server over the app's network plugin: its call
 * factory, its interceptors, and the base URL of the environment it names. Each request then
 * gets the passport's own parameters: utm, SDK and device info. The setting
 * passport.url (a system property, e.g. http://127.0.0.1:PORT) replaces the scheme and host of
 * that URL.
 */
public abstract class AbsApiFactory<T> {
    public static final String SETTING = "passport.url";

    protected abstract Class<T> getApiClass();

    /**
     * The passport server's user API of the environment: 2 staging, 3 test, else online.
     */
    protected String getBaseUrl(int serverType) {
        // The staging and test URLs are derived from the online one: online is replaced by
        // st.staging or test.staging, and the scheme is lowered from https to http. Any other
        // value, including unknown ones, falls back to online.
        switch (serverType) {
            case 2:
                return "https://passport.online.example/user/api/".replace("online", "st.staging").replace("https://", "http://");
            case 3:
                return "https://passport.online.example/user/api/".replace("online", "test.staging").replace("https://", "http://");
            default:
                return "https://passport.online.example/user/api/";
        }
    }

    /**
     * Throws IllegalStateException when the app registered no network plugin.
     */
    public T create() {
        NetworkPlugin plugin = PluginManager.getInstance().getNetworkPlugin();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(serverUrl(getBaseUrl(plugin.getEnv())))
                .callFactory(plugin.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create());
        List<Interceptor> interceptors = plugin.getInterceptors();
        // A plugin may return null when it has no extra interceptors.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        Context context = ContextSingleton.getInstance();
        // The passport's own interceptors are added after the plugin's, in the order utm, SDK
        // info, device info; a new DeviceInfoInterceptor is made on each create.
        builder.addInterceptor(UtmInterceptor.getInstance())
                .addInterceptor(SdkInfoInterceptor.getInstance(context))
                .addInterceptor(new DeviceInfoInterceptor(context));
        return builder.build().create(getApiClass());
    }

    static String serverUrl(String baseUrl) {
        String server = System.getProperty(SETTING);
        // With the setting unset or empty, the base URL is used unchanged.
        if (server == null || server.isEmpty()) {
            return baseUrl;
        }
        int scheme = baseUrl.indexOf("://");
        // The path starts at the first slash after the scheme. A base URL with no path keeps just
        // a single slash, and one without :// is searched from the start.
        int path = baseUrl.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        String rest = path < 0 ? "/" : baseUrl.substring(path);
        // A trailing slash on the setting is dropped so it does not double the path's leading one:
        // with the setting S/ and the base path /user/api/, the result is S/user/api/.
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }
}
