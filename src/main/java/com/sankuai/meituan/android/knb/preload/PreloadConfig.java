/*
 * Gson model of the stored preload configuration: levelItems lists what to preload at startup, and
 * level0 to level3 hold per-level items whose parent names point to an item one level lower.
 */
package com.sankuai.meituan.android.knb.preload;

import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONObject;

public class PreloadConfig {
    @Expose
    List<PreloadLevelItem> levelItems;

    @Expose
    List<PreloadItem> level0;

    @Expose
    List<PreloadItem> level1;

    @Expose
    List<PreloadItem> level2;

    @Expose
    List<PreloadItem> level3;

    class PreloadItem {
        @Expose
        String name;

        @Expose
        String parent;

        @Expose
        JSONObject params;
    }

    class PreloadLevelItem {
        @Expose
        String name;

        @Expose
        int level;

        @Expose
        JSONObject params;
    }
}
