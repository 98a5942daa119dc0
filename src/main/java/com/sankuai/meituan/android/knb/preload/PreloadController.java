/*
 * Keeps a cache of preloaded WebView pages keyed by the last name in each page's config path and
 * hands them out to activities. createPreload resolves a name into its chain of config items and
 * posts a PreloadTask that builds the page and runs the level scripts; on success the record
 * enters the cache. fetchPage picks the best cached record for a name and level range, removes it
 * when consumed, upgrades it to a higher level and can create one when none exists. openPreloaded
 * serves an activity whose URL asks for a preloaded page and rebinds that page to the activity.
 */
package com.sankuai.meituan.android.knb.preload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.KnbPageHolder;
import com.sankuai.meituan.android.knb.PageFactory;
import com.sankuai.meituan.android.knb.listener.WebViewEventAdapter;
import com.sankuai.meituan.android.knb.util.DebugHelper;
import com.sankuai.meituan.android.knb.util.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PreloadController {

    private PreloadController() {

    }

    /**
     * Result callback for every preload step; the controller accepts a null Callback2 wherever it
     * takes one.
     */
    public interface Callback2 {

        void onSuccess(PreloadBase record);

        void onError(String error);
    }

    public static PreloadController getInstance() {
        return PreloadControllerHolder.INSTANCE;
    }

    /** cache 保存了预加载的页面 **/
    HashMap<String, PreloadRecord> cache = new HashMap<>(2);

    /**
     * Returns the record with the longest path whose level lies in [minimumLevel, targetLevel] and
     * whose path is a prefix of path, or null. Example: for path [A, B, C], a level-1 record with
     * path [A, B] matches when minimumLevel <= 1 <= targetLevel and is chosen over one with path
     * [A].
     */
    private PreloadRecord findRecord(List<String> path, int targetLevel, int minimumLevel) {
        if (cache.values().size() > 0) {
            PreloadRecord[] records = new PreloadRecord[cache.values().size()];
            cache.values().toArray(records);
            // Sorting longest path first makes the first match the most specific one.
            Arrays.sort(records, comparator);

            for (PreloadRecord preloadRecord : records) {
                if (preloadRecord.level >= minimumLevel && preloadRecord.level <= targetLevel
                        && preloadRecord.path.size() <= path.size()) {
                    boolean matched = true;
                    // The size check above keeps path.get(i) in range during the prefix
                    // comparison.
                    for (int i = 0; i < preloadRecord.path.size(); i++) {
                        if (!TextUtils.equals(preloadRecord.path.get(i), path.get(i))) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        return preloadRecord;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a matching cached record at once, else null; with minimumLevel -1 a missing record
     * is built asynchronously and reported only through callback. Exceptions become an onError
     * call.
     */
    public PreloadBase fetchPage(
            final Context context,
            final int targetLevel,
            final int minimumLevel,
            final String name,
            final boolean consume,
            final JSONObject params,
            final Callback2 callback) {
        try {
            if (KNBConfig.isColdWebPage()) {
                if (callback != null) {
                    callback.onError("cold web page;did not preload");
                }
                return null;
            }
            // collectItems fills these root first, e.g. [A, B, C] for a level-2 item C whose
            // parent chain is B, then A.
            final List<PreloadConfig.PreloadItem> items = new ArrayList<>(4);
            final List<String> path = new ArrayList(4);
            collectItems(items, path, name, targetLevel);
            final PreloadRecord record = findRecord(path, targetLevel, minimumLevel);
            if (record == null) {
                // -1 is the only minimumLevel that allows a new preload to be created.
                if (minimumLevel == -1) {
                    createPreload(context, targetLevel, name, params, new Callback2() {
                        @Override
                        public void onSuccess(PreloadBase record) {
                            // Marks the newly built record with the caller's consume flag once it
                            // is ready.
                            record.consumed = consume;
                            if (callback != null) {
                                callback.onSuccess(record);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onError("no preload item and no create");
                    }
                }
                return null;
            }

            if (consume) {
                record.consumed = true;
                // Removing through the values view drops the record's map entry, so a consumed
                // page is handed out at most once.
                cache.values().remove(record);
            } else {
                // Copied into finals before the delay so the refill uses the record's state as it
                // was at lookup time.
                final int oldLevel = record.level;
                final String key = buildKey(record.path);
                final boolean consumed = record.consumed;
                final JSONObject oldParams = record.params;
                record.page.getWebView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The refill runs only if, 300 ms later, no record is cached under the
                        // same key.
                        if (cache.containsKey(key)) {
                            return;
                        }
                        createPreload(context, oldLevel, key, oldParams, new Callback2() {
                            @Override
                            public void onSuccess(PreloadBase record) {
                                record.consumed = consumed;
                                if (callback != null) {
                                    callback.onSuccess(record);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (callback != null) {
                                    callback.onError(error);
                                }
                            }
                        });
                    }
                }, 300);
            }
            // A record found below targetLevel is returned right away while its remaining level
            // scripts run in the background.
            if (record.level < targetLevel) {
                upgradeRecord(record, targetLevel, items, path, null);
            }
            if (callback != null) {
                callback.onSuccess(record);
            }
            return record;
        } catch (Exception e) {
            if (DebugHelper.getInstance().isEnabled()) {
                Log.e("Preload", e.getMessage());
            }
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
        return null;
    }

    void createPreload(
            Context context,
            int targetLevel,
            String name,
            JSONObject params,
            final Callback2 callback) {
        if (DebugHelper.getInstance().isEnabled()) {
            Log.e("Preload", String.format("createPreloadItem console level:%d,name:%s", targetLevel, name));
        }
        final Callback2 inner = new Callback2() {
            @Override
            public void onSuccess(PreloadBase preloadBase) {
                String key = buildKey(preloadBase.path);
                putRecord(key, (PreloadRecord) preloadBase);
                if (callback != null) {
                    callback.onSuccess(preloadBase);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        // buildRecord derives path and items from the config; the record gets its page and level
        // only when the task succeeds.
        PreloadRecord record = buildRecord(name, targetLevel);
        record.params = params;
        // A name missing at targetLevel yields an empty chain, so nothing is started.
        if (record.path.isEmpty() || record.items.isEmpty()) {
            if (callback != null) {
                callback.onError("no configItems");
            }
            return;
        }
        // currentLevel -1 makes the task start at item 0 with a new page; posting to the main
        // looper keeps WebView creation on the UI thread.
        PreloadTask task = new PreloadTask(inner, context, -1, targetLevel, record);
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Sets the record's level, path and items to the target at once, before the task has run the
     * remaining scripts; the task resumes from the old level on the existing page.
     */
    void upgradeRecord(PreloadRecord record, int targetLevel, List<PreloadConfig.PreloadItem> items, List<String> path, final Callback2 callback) {
        int currentLevel = record.level;
        record.level = targetLevel;
        record.path = path;
        record.items = items;
        PreloadTask task = new PreloadTask(callback, null, currentLevel, targetLevel, record);
        new Handler(Looper.getMainLooper()).post(task);
    }

    PreloadRecord buildRecord(String name, int targetLevel) {
        PreloadRecord record = new PreloadRecord();
        List<PreloadConfig.PreloadItem> items = new ArrayList<>(4);
        List<String> paths = new ArrayList(4);
        collectItems(items, paths, name, targetLevel);
        record.path = paths;
        record.items = items;
        return record;
    }

    /**
     * Removes and destroys the cached record whose page owns webView; the loop returns after the
     * first hit, so the key set is not walked after the removal.
     */
    public void release(WebView webView) {
        if (webView != null) {
            Set<String> keys = cache.keySet();
            for (String key : keys) {
                PreloadRecord record = cache.get(key);
                if (record == null) {
                    continue;
                }

                if (record.page != null && record.page.getWebView() == webView) {
                    cache.remove(key);
                    destroyPage(record.page);
                    return;
                }
            }
        }
    }

    /**
     * Exceptions from onDestroy are swallowed and printed only in debug mode.
     */
    void destroyPage(KnbPageHolder page) {
        try {
            page.onDestroy();
        } catch (Exception e) {
            if (KnbManager.isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds name among the "level" + targetLevel items and, if found, recurses into its parent one
     * level lower before appending, so results come root first. A name missing at its level adds
     * nothing, and recursion stops below level 0 or when a level has no list.
     */
    void collectItems(List<PreloadConfig.PreloadItem> configItems, List<String> path, String name, int targetLevel) {
        if (targetLevel < 0) {
            return;
        }
        List<PreloadConfig.PreloadItem> origin = PreloadManager.getInstance().getItemsForLevel("level" + targetLevel);
        if (origin == null) {
            return;
        }

        for (PreloadConfig.PreloadItem item : origin) {
            if (TextUtils.equals(name, item.name)) {
                if (!TextUtils.isEmpty(item.parent)) {
                    collectItems(configItems, path, item.parent, targetLevel - 1);
                }
                path.add(item.name);
                configItems.add(item);
                return;
            }
        }
    }

    /**
     * @param url
     *            需要加载的url
     * @return 预加载生成的页面
     */
    KnbPageHolder createWebPage(Context context, String url, JSONObject params, final ValueCallback<String> callback) {
        // Returns null for an unparseable or opaque URL such as a javascript: one; otherwise the
        // page starts loading and callback fires on each page finish whose URL differs from the
        // previous one.
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            if (KnbManager.isDebugMode()) {
                e.printStackTrace();
            }
        }

        /* 不要预加载 javascript 等不需要的协议 */
        if (uri == null || uri.isOpaque()) {
            return null;
        }

        KnbPageHolder page = PageFactory.createDefault(3);
        Bundle args = new Bundle();

        // params values are copied into the page arguments as strings via optString, then
        // UrlUtils.putQueryParameters is applied with the URI.
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                args.putString(key, params.optString(key));
            }
        }
        UrlUtils.putQueryParameters(uri, args);
        Context mutableContext;
        // The MutableContextWrapper lets openPreloaded later swap the base context to the opening
        // activity.
        mutableContext = new MutableContextWrapper(context);
        page.create(mutableContext, args);
        page.createView(LayoutInflater.from(mutableContext), null);
        page.setPageListener(new WebViewEventAdapter() {
            @Override
            public void onPageFinished(String url) {
                if (DebugHelper.getInstance().isEnabled()) {
                    Log.e("Preload", "preloadWebViewPage onPageFinished 000 url=" + url);
                }
                // Consecutive finish events for the same URL are reported once; callback must be
                // non-null.
                if (!isSameAsLast(url)) {
                    callback.onReceiveValue(url);
                    lastUrl = url;
                }
            }

            private boolean isSameAsLast(String url) {
                return TextUtils.equals(url, lastUrl);
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                super.onPageStarted(url, favicon);
                if (DebugHelper.getInstance().isEnabled()) {
                    Log.e("Preload", "preloadWebViewPage onPageStarted 000 url=" + url);
                }
            }

            String lastUrl;
        });
        page.restoreState(null);
        return page;
    }

    /**
     * The first record stored under a key wins; a later one with the same key is not cached.
     */
    private void putRecord(String key, PreloadRecord record) {
        if (!cache.containsKey(key)) {
            if (DebugHelper.getInstance().isEnabled()) {
                Log.e("Preload", "console preload successful");
            }
            cache.put(key, record);
        }
    }

    /**
     * Returns the preloaded page for this activity's intent, or null when preloading is off, the
     * URL has no usable preload flag, nothing matches or any step throws.
     */
    public KnbPageHolder openPreloaded(Activity activity) {
        if (!PreloadManager.isEnabled()) {
            return null;
        }

        try {
            Intent intent = activity.getIntent();
            Uri uri = intent.getData();
            if (uri == null) {
                return null;
            }

            // The target URL is the "url" query parameter when present, otherwise the whole intent
            // URI.
            String rawURL = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(rawURL)) {
                rawURL = uri.toString();
            }
            if (TextUtils.isEmpty(rawURL)) {
                return null;
            }

            String start = Uri.parse(rawURL).getQueryParameter("preload");
            if (!TextUtils.isEmpty(start)) {
                // Only values 1 and 2 take a page; a non-numeric value throws and ends in the
                // catch below.
                int type = Integer.parseInt(start);
                switch (type) {
                    case 1:
                    case 2:
                        String key = UrlUtils.getPreloadKey(rawURL);
                        PreloadBase record = cache.get(key);
                        if (record == null) {
                            // On a cache miss, any record of level 0 to 3 on the key's chain is
                            // taken and consumed; none is created.
                            record = fetchPage(activity.getApplicationContext(), 3, 0, key, true, null, null);
                        } else {
                            cache.remove(key);
                        }
                        if (record != null) {
                            View view = record.page.getWebView();
                            // Rebinding the wrapper's base context makes the page's views use the
                            // activity instead of the context the page was built with.
                            if (view.getContext() instanceof MutableContextWrapper) {
                                MutableContextWrapper wrapper = (MutableContextWrapper) view.getContext();
                                wrapper.setBaseContext(activity);
                            }
                            record.page.setActivity(activity);
                            // Type 2 also refills the cache 300 ms later with a new preload of the
                            // same key, level and params.
                            if (type == 2) {
                                final Context context = activity.getApplicationContext();
                                final int level = record.level;
                                final String name = buildKey(record.path);
                                final JSONObject params = (record instanceof PreloadRecord) ? ((PreloadRecord) record).params : null;
                                record.page.getWebView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        createPreload(context, level, name, params, null);
                                    }
                                }, 300);
                            }
                            // Passes the original URL to window.TitansLoader.rawURL when the
                            // loader exists.
                            record.page.getWebBridge().evaluateJs(String.format(
                                    "javascript:if (window.TitansLoader) {window.TitansLoader.rawURL = %s;} console.log('window.TitansLoader.rawURL=' + window.TitansLoader.rawURL)", toJsString(rawURL)));
                            return record.page;
                        }
                        break;
                    default:
                        break;
                }
            }

            return null;
        } catch (Exception e) {
            if (KnbManager.isDebugMode()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The key is the last path entry, e.g. [A, B] gives B; a null path gives null and an empty one
     * throws.
     */
    String buildKey(List<String> path) {
        return path != null ? path.get(path.size() - 1) : null;
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    Comparator comparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePaths((PreloadBase) lhs, (PreloadBase) rhs);
        }

        public int comparePaths(PreloadBase preloadBase1, PreloadBase preloadBase2) {
            // Orders longer paths first: sizes 1 and 3 give 3 - 1 = 2, which places the size-3
            // record ahead.
            return preloadBase2.path.size() - preloadBase1.path.size();
        }
    };

    static class PreloadControllerHolder {
        static final PreloadController INSTANCE = new PreloadController();
    }
}
