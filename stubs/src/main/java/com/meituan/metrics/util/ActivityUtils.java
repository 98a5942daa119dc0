// Stand-in for the metrics SDK's util (com.meituan.metrics.util): how a screen is named in the
// metrics.
package com.meituan.metrics.util;

import android.app.Activity;

import java.util.Map;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static String getActivityName(Activity activity) {
        return activity == null ? null : activity.getClass().getName();
    }

    /** The page name the app mapped the screen's class to, else the class name. */
    public static String getPageName(Activity activity, Map<String, String> mapping) {
        String name = getActivityName(activity);
        String mapped = mapping == null || name == null ? null : mapping.get(name);
        return mapped != null ? mapped : name;
    }
}
