// Stand-in for the group's offline-bundle SDK (com.sankuai.meituan.bundle.service): it keeps its
// settings and downloads nothing.
package com.sankuai.meituan.bundle.service;

import android.content.Context;

import java.util.Map;

public class BundleManager {

    private static volatile Context context;
    private static volatile int maxBundles;
    private static volatile Map<String, String> params;

    public static void init(Context ctx, int max, Map<String, String> extraParams) {
        context = ctx;
        maxBundles = max;
        params = extraParams;
    }

    static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static int getMaxBundles() {
        return maxBundles;
    }
}
