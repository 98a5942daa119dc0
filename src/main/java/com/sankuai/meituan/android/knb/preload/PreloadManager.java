/*
 * Owns the preload configuration: it lazily reads it from storage, answers per-level item lookups
 * for PreloadController, persists new configs and starts the startup preloads once. init must run
 * before any getter, because the storage handle is set only there. The getters and saveConfig are
 * synchronized on the singleton and share the cached config and loaded flag.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.meituan.android.cipstorage.CipStorageDirs;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KnbEnvironment;

import java.util.List;

public class PreloadManager {
    PreloadConfig config;

    private PreloadManager() {

    }

    public static boolean isEnabled() {
        // Preloading needs API 21 or higher and the "switch_using_preload" config switch, which
        // defaults to off.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && KNBConfig.getBoolean("switch_using_preload", false);
    }

    public void init(Context context) {
        storage = CipStorageDirs.getInstance(context, "titans_preload");
    }

    public synchronized List<PreloadConfig.PreloadLevelItem> getLevelItems() {
        // When storage holds no config, config stays null and the next call reads storage again.
        if (config == null) {
            config = storage.getObject("titans_preload", new PreloadConfigConverter());
            loaded = true;
        }
        return config != null ? config.levelItems: null;
    }

    public synchronized List<PreloadConfig.PreloadItem> getItemsForLevel(String level) {
        if (config == null) {
            config = storage.getObject("titans_preload", new PreloadConfigConverter());
            loaded = true;
        }
        if (config != null) {
            if (TextUtils.equals(level, "level0")) {
                return config.level0;
            } else if (TextUtils.equals(level, "level1")) {
                return config.level1;
            } else if (TextUtils.equals(level, "level2")) {
                return config.level2;
            } else if (TextUtils.equals(level, "level3")) {
                return config.level3;
            }
        }
        return null;
    }

    public synchronized void saveConfig(PreloadConfig config) {
        // Taken into memory only if nothing was loaded yet; once loaded, a new config is only
        // written to storage. If the earlier load found nothing, the null config makes the next
        // getter read the saved one back.
        if (!this.loaded && this.config == null) {
            this.config = config;
        }
        storage.setObject("titans_preload", config, new PreloadConfigConverter());
    }

    public void warmUpUserAgent(final Context context, final ValueCallback callback) {
        // After 3000 ms on the main thread, asks WebView for its default user agent and then calls
        // back with null; exceptions are only printed.
        KnbEnvironment.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WebSettings.getDefaultUserAgent(context);
                    if (callback != null) {
                        callback.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    public void preloadAll(Context context) {
        if (preloaded) {
            return;
        }

        List<PreloadConfig.PreloadLevelItem> list = getLevelItems();
        // An empty or missing list leaves preloaded false, so a later call tries again.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PreloadConfig.PreloadLevelItem item = list.get(i);
                PreloadController.getInstance().createPreload(context, item.level, item.name, item.params, null);
            }
            preloaded = true;
        }
    }

    private boolean loaded = false;

    private boolean preloaded = false;

    public static PreloadManager getInstance() {
        return PreloadManagerHolder.INSTANCE;
    }

    static class PreloadManagerHolder {
        static final PreloadManager INSTANCE = new PreloadManager();
    }

    private static CipStorageDirs storage;
}
