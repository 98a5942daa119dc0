/*
 * Sets up the app's process-wide services in one start-up call, then exposes a singleton over a
 * private preferences file of start-up flags. init registers implementations into ServiceLocator
 * and starts the sharing, web, statistics and network layers. It creates the instance only at its
 * end, so getInstance returns null until init has run. The guide version and the auto-start hint
 * live in the file named by PREFS_NAME.
 */
package com.zallerex.mobikeapp.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.statistics.Statistics;
import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.BuildConfig;
import com.zallerex.mobikeapp.app.StatisticsEnvironment;
import com.zallerex.mobikeapp.common.AppRouteService;
import com.zallerex.mobikeapp.common.PopupDismisser;
import com.zallerex.mobikeapp.common.UriIntentRouter;
import com.zallerex.mobikeapp.net.network.retrofit.NetworkInitializer;
import com.zallerex.mobikeapp.passport.PassportServiceImpl;
import com.zallerex.mobikeapp.web.knb.AppKnbInitializer;
import com.zallerex.share.ShareManager;
import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.passport.PassportService;
import zallerex.android.common.services.route.RouteProvider;
import zallerex.android.common.services.route.RouteResolver;
import zallerex.android.common.services.shot.ShotService;

/**
 * Sets up the app's shared holders when the application starts, and keeps the start-up state
 * (which guide was shown, which hints were given) in its own preferences.
 */
public class AppInitHelper {
    private static final String PREFS_NAME = "app_init";
    private static final String KEY_GUIDE_VERSION = "guide_version";
    private static final String KEY_AUTO_START_HINT = "auto_start_hint_shown";

    /**
     * Set only by init, so it stays null before init runs.
     */
    private static AppInitHelper instance;

    private final SharedPreferences prefs;

    private AppInitHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Casts the application context to Application, so a context whose application context is
        // not one fails here with ClassCastException.
        AppContext.init((Application) context.getApplicationContext());
        ServiceLocator.init(context);
        ServiceLoader.setAppContext(context);
        // The locator is initialised above before these four registrations fill it.
        ServiceLocator.register(ShotService.class, new PopupDismisser());
        ServiceLocator.register(PassportService.class, new PassportServiceImpl());
        ServiceLocator.register(RouteProvider.class, new AppRouteService());
        ServiceLocator.register(RouteResolver.class, new UriIntentRouter(context.getApplicationContext()));
        ShareManager.INSTANCE.init(context.getApplicationContext());
        KnbManager.setService(new AppKnbInitializer());
        Statistics.init(context.getApplicationContext(), new StatisticsEnvironment(context.getApplicationContext()));
        // Passes BuildConfig.DEBUG so the network layer knows whether this is a debug build.
        NetworkInitializer.INSTANCE.init(context.getApplicationContext(), BuildConfig.DEBUG);
        // Created last, from the application context, so no activity is held; callers must not use
        // getInstance before init returns.
        instance = new AppInitHelper(context.getApplicationContext());
    }

    public static AppInitHelper getInstance() {
        return instance;
    }

    /** Records the version code of the app whose guide was last shown. */
    public void setGuideVersion(int versionCode) {
        // apply writes to disk asynchronously, but reads through the same preferences see the
        // value at once.
        prefs.edit().putInt(KEY_GUIDE_VERSION, versionCode).apply();
    }

    public boolean isAutoStartHintShown() {
        // False until setAutoStartHintShown runs; nothing in this class resets it.
        return prefs.getBoolean(KEY_AUTO_START_HINT, false);
    }

    public void setAutoStartHintShown() {
        prefs.edit().putBoolean(KEY_AUTO_START_HINT, true).apply();
    }
}
