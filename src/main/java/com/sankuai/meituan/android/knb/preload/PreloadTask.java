/*
 * Drives one preload through its config chain one level at a time: run takes the item after
 * currentLevel, either creating the page for item 0 or sending that level's script to an existing
 * page, then listens for "preload" JS events. Each matching event either finishes at targetLevel,
 * starts the next level's script, or tears the page down on a nonzero code. Items are indexed by
 * level when the chain starts at level 0.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.sankuai.meituan.android.knb.KnbPageHolder;
import com.sankuai.meituan.android.knb.listener.JsEventListener;
import com.sankuai.meituan.android.knb.util.DebugHelper;

import java.util.List;

import org.json.JSONObject;

class PreloadTask implements JsEventListener, Runnable {
    int currentLevel;

    PreloadRecord record;

    PreloadController.Callback2 callback;

    KnbPageHolder page;

    /**
     * record must be non-null, since its path and items are read unconditionally; page starts as
     * the record's existing page, null for a new preload.
     */
    PreloadTask(PreloadController.Callback2 callback, Context context, int currentLevel, int targetLevel, PreloadRecord record) {
        this.callback = callback;
        this.context = context;
        this.targetLevel = targetLevel;
        this.currentLevel = currentLevel;
        this.record = record;
        this.page = this.record != null ? this.record.page : null;
        this.path = record.path;
        this.items = record.items;
        this.key = PreloadController.getInstance().buildKey(this.path);
    }

    @Override
    public void run() {
        // createPreload passes -1, so the first step is item 0; upgradeRecord passes the old
        // level, so an upgrade from 1 to 3 starts with item 2.
        int nextLevel = currentLevel + 1;
        if (nextLevel < items.size()) {
            final PreloadConfig.PreloadItem item = items.get(nextLevel);
            currentLevel = nextLevel;
            if (page == null) {
                final String name = item.name;
                page = PreloadController.getInstance().createWebPage(
                            context,
                            name,
                            record != null ? record.params : null,
                            new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    handleResult((String) value);
                                }

                                public void handleResult(String url) {
                                    if (DebugHelper.getInstance().isEnabled()) {
                                        Log.e("Preload", String.format("executePreloadJS console curLevel:%d,name:%s", currentLevel, item.name));
                                    }
                                    // Scripts start only after the page finishes loading and only
                                    // for the first step; later finish events, once currentLevel
                                    // has moved on, send nothing.
                                    if (currentLevel == 0) {
                                        executeScript(currentLevel, item.name, item.params);
                                    }
                                }
                            });
                if (page == null) {
                    if (callback != null) {
                        callback.onError("page init failed ");
                    }
                    return;
                }
            } else {
                if (DebugHelper.getInstance().isEnabled()) {
                    Log.e("Preload", String.format("upgrade level:%d,nextLevel:%d,name:%s,content:%s",
                            targetLevel, nextLevel, item.name, item.params.toString()));
                }
                executeScript(nextLevel, item.name, item.params);
            }
            // Registering here is what routes the page's "preload" events to onEvent.
            page.addLifecycleListener(this);
        }
    }

    /**
     * 执行预加载JS代码
     */
    private void executeScript(int nextLevel, String name, JSONObject params) {
        // The name goes inside single quotes and params as a JSON literal, e.g. level 1, name b,
        // params {"x":1} gives invokePreload(1, 'b', {"x":1}); params must be non-null.
        String script = String.format("javascript:window.TitansLoader.invokePreload(%d, '%s', %s);",
                nextLevel, name, params.toString());
        page.getWebBridge().evaluateJs(script);
    }

    void onScriptDone(int level, String name, int code) {
        // Events for any other level or name, such as late ones from an earlier step, are ignored.
        if (level == currentLevel && TextUtils.equals(name, items.get(currentLevel).name)) {
            if (DebugHelper.getInstance().isEnabled()) {
                Log.e("Preload", String.format("console level:%d,code:%d,name:%s", level, code, name));
            }
            if (code == 0) {
                // Only on reaching targetLevel are the page and level written back to the record
                // and the listener removed.
                if (currentLevel == targetLevel) {
                    this.record.page = page;
                    this.record.level = targetLevel;
                    if (callback != null) {
                        callback.onSuccess(this.record);
                    }
                    page.removeLifecycleListener(this);
                } else if (currentLevel < targetLevel) {
                    int nextLevel = currentLevel + 1;
                    PreloadConfig.PreloadItem nextItem = items.get(nextLevel);
                    if (DebugHelper.getInstance().isEnabled()) {
                        Log.e("Preload", String.format("will load js console nextLevel:%d,content:%s,name:%s",
                                nextLevel, nextItem.params.toString(), nextItem.name));
                    }
                    // currentLevel moves on only after the script is sent, so the next matching
                    // event must carry the new level.
                    executeScript(nextLevel, nextItem.name, nextItem.params);
                    currentLevel = nextLevel;
                }
            } else {
                page.removeLifecycleListener(this);

                /* JS 预加载出错；调试模式下不销毁 page */
                if (!DebugHelper.getInstance().isEnabled()) {
                    PreloadController.getInstance().destroyPage(page);
                }

                if (callback != null) {
                    callback.onError("js error code=" + code);
                }
            }
        }
    }

    @Override
    public void onEvent(JSONObject json) {
        onScriptDone(json.optInt("level"), json.optString("name"), json.optInt("code"));
    }

    @Override
    public String getEventName() {
        return "preload";
    }

    Context context;

    int targetLevel;

    List<String> path;

    List<PreloadConfig.PreloadItem> items;

    String key;
}
