/*
 * Turns the kept remote config of type dfp_app_list into a list of strings, reading it through
 * HornManager.getConfig and parsing it on every call. A parse failure sets a sticky flag. Until
 * that config exists, for example before HornManager.init, the list is empty.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.text.TextUtils;

import com.meituan.android.common.horn.HornManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用位图所对照的应用列表，取自远程配置 "dfp_app_list"（包名的 JSON 数组）。
 */
public class AppListProvider {
    static final String CONFIG_TYPE = "dfp_app_list";

    private static final AppListProvider instance = new AppListProvider();

    /**
     * Volatile, so a failure seen on one thread shows on others; only setFetchError clears it.
     */
    private volatile boolean fetchError;

    private AppListProvider() {
    }

    public static AppListProvider getInstance() {
        return instance;
    }

    public void setFetchError(boolean fetchError) {
        this.fetchError = fetchError;
    }

    public boolean hasFetchError() {
        return fetchError;
    }

    /** The configured package names; empty when there is no config, and a bad one sets the fetch error. */
    public List<String> getAppList() {
        String config = HornManager.getConfig(CONFIG_TYPE);
        if (TextUtils.isEmpty(config)) {
            return Collections.emptyList();
        }
        try {
            // Example: ["a","b"] gives the list a, b; an object such as {} throws, which sets the
            // flag and gives an empty list.
            JSONArray array = new JSONArray(config);
            List<String> apps = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                apps.add(array.getString(i));
            }
            return apps;
        } catch (JSONException e) {
            fetchError = true;
            return Collections.emptyList();
        }
    }
}
