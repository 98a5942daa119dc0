/*
 * Keeps the process-wide KNB web container setup in static fields and answers policy questions
 * from it. The host app calls init once with its URL rules, debug checker, Titans adapter,
 * channel, environment and app info; init stores these, then starts the offline, cache, config,
 * router, DNS reporting and Titans subsystems. Later callers use the static getters and checks,
 * which read those stored objects together with lists from KNBConfig. getService separately finds
 * a KnbInitializer through ServiceLoader on its first call, unless setService supplies one.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.monitor.impl.DnsReporter;
import com.dianping.titansadapter.DefaultTitansApi;
import com.dianping.titansadapter.TitansInitializer;
import com.sankuai.meituan.android.knb.listener.LoadListener;
import com.sankuai.meituan.android.knb.listener.UrlOverrideListener;
import com.sankuai.meituan.android.knb.util.ContextHolder;
import com.sankuai.meituan.android.knb.util.KNBUtils;
import com.sankuai.meituan.android.knb.util.UrlUtils;
import com.sankuai.meituan.bundle.service.BundleManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class KnbManager {

    private static UrlRules urlRules;
    private static DebugChecker debugChecker;
    private static DefaultTitansApi adapter;
    private static AppInfoProvider appInfo;
    /**
     * Stays -1 until init runs; init never stores 0.
     */
    private static int envType = -1;
    public static String channelName;

    static LoadListener loadListener;

    /**
     * Set before loading starts, so a failed or empty lookup is not retried; only setService can
     * supply the service after that.
     */
    private static volatile boolean initStarted;
    private static KnbInitializer service;

    private static boolean debugMode;

    private static UrlOverrideListener urlChecker;

    private static InitCallback initCallback;

    public static KnbInitializer getService() {
        if (service == null && !initStarted) {
            initStarted = true;
            List<KnbInitializer> list = null;
            try {
                // Any Throwable from the service lookup is swallowed, and the result stays null.
                list = ServiceLoader.loadServices(KnbInitializer.class, "knb_init");
            } catch (Throwable ignore) {
            }
            if (list != null && !list.isEmpty()) {
                // When several implementations are registered, only the first one returned is
                // used.
                service = list.get(0);
            }
        }
        return service;
    }

    public static void setService(KnbInitializer service) {
        KnbManager.service = service;
    }

    /**
     * info must be non-null, because its uuid is read right away; context supplies the application
     * context to most subsystems.
     */
    public static void init(Context context, UrlRules ur, DebugChecker dc, DefaultTitansApi ta, String channel, int env, AppInfoProvider info) {
        // An env of 0 is treated as 10; for example, init(..., 0, info) stores 10 in envType and
        // passes 10 to DnsReporter, while any other value passes through unchanged.
        int envVal = env == 0 ? 10 : env;
        urlRules = ur;
        debugChecker = dc;
        adapter = ta;
        appInfo = info;
        KNBConfig.setUuid(appInfo.getUuid());

        envType = envVal;

        com.dianping.titans.Titans.setAppInfo(appInfo);

        ContextHolder.getInstance().init(context);

        BundleManager.init(context.getApplicationContext(), 100, null);
        com.dianping.titans.offline.OfflineManager.init(context, channel);
        RouterManager.getInstance().init(context.getApplicationContext());

        // The "localId" handler is registered before CacheManager.init runs.
        com.dianping.titans.cache.CacheManager.register("localId", new com.sankuai.meituan.android.knb.resource.LocalIdResourceHandler());
        com.dianping.titans.cache.CacheManager.init(context);
        KNBUtils.init(context);
        KNBUtils.prepare();

        KNBConfig.init(context);
        // update is called only after init has given KNBConfig its context.
        KNBConfig.update();

        DnsReporter.getInstance(context.getApplicationContext(), envVal, null).setSampleRate(1);
        KnbEnvironment.getInstance().init(context);

        TitansInitializer.initWithContext(context.getApplicationContext(), channel, ta);
    }

    public interface InitCallback {
        void onReady();
    }

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    public static final DefaultTitansApi getAdapter() {
        return adapter;
    }

    public static final AppInfoProvider getAppInfo() {
        return appInfo;
    }

    /**
     * The local flag wins; otherwise the registered checker decides, and with neither the answer
     * is false.
     */
    public static final boolean isDebugMode() {
        if (debugMode) {
            return true;
        }
        if (debugChecker != null) {
            return debugChecker.isDebugEnabled();
        }
        return false;
    }

    public static final boolean isWhiteListed(String host) {
        return urlRules != null && urlRules.getHostWhiteList().contains(host);
    }

    /**
     * A scheme passes if either the UrlRules set or the "scheme_white" config list contains it, so
     * the config can allow schemes that the app rules don't list.
     */
    public static final boolean isSchemeWhiteListed(String scheme) {
        return (urlRules != null && urlRules.getSchemeWhiteList().contains(scheme))
                || KNBConfig.getList("scheme_white", Collections.<String>emptyList()).contains(scheme);
    }

    public static final boolean isAccessBlocked(String uri) {
        return UrlUtils.matchesAny(uri, KNBConfig.getList("access_black", Collections.<String>emptyList()));
    }

    /**
     * With no listener registered every URL is refused.
     */
    public static final boolean isUrlAllowed(String url) {
        if (urlChecker == null) {
            return false;
        }
        return urlChecker.shouldOverrideUrlLoading(url);
    }

    /**
     * Builds a report-safe URL: null gives "", an unparsable or opaque URI such as "mailto:x"
     * comes back unchanged, and otherwise only the query keys in the "report_query" list are kept,
     * in list order, with their values encoded again.
     */
    public static final String filterReportUrl(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null || uri.isOpaque()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(UrlUtils.getBaseUrl(uri));
        List<String> reportQueys = KNBConfig.getList("report_query", Collections.<String>emptyList());
        if (reportQueys != null && reportQueys.size() > 0) {
            builder.append("?");
            String key;
            String value;
            for (int i = 0; i < reportQueys.size(); i++) {
                key = reportQueys.get(i);
                value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.append(key);
                    builder.append("=");
                    builder.append(Uri.encode(value));
                    // The separator depends on the index, not on whether a later key is present;
                    // for keys [a, b] with only a=1 present, the builder holds "base?a=1&" before
                    // trimming.
                    if (i != reportQueys.size() - 1) {
                        builder.append("&");
                    }
                }
            }
            // drop a trailing separator left by missing parameters
            char last = builder.charAt(builder.length() - 1);
            // A lone '?' remains when no listed key has a value, and a trailing '&' when the last
            // key is missing; either one is removed, so the results become "base" and "base?a=1".
            if (last == '?' || last == '&') {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    public static int getEnvType() {
        return envType;
    }

    public interface AppInfoProvider extends com.dianping.titans.Titans.AppInfo {
        String getToken();

        String getUserId();

        String getUuid();

        String getChannel();

        String getAppVersion();
    }

    public interface UrlRules {
        Set<String> getHostWhiteList();

        Set<String> getSchemeWhiteList();
    }

    public interface DebugChecker {
        boolean isDebugEnabled();
    }
}
