/*
 * Keeps a fixed set of two activity class names, filled once when the class loads, and reports
 * whether a string exactly matches one.
 */
package com.meituan.android.common.statistics.utils;

import android.text.TextUtils;

import java.util.Set;
import java.util.TreeSet;

public class PVBlackListFilter {

    private static final Set<String> mPVBlackList = new TreeSet<>();

    static {
        mPVBlackList.add("com.sankuai.meituan.activity.WaitingActivity");
        mPVBlackList.add("com.sankuai.meituan.activity.WaitingActivity2");
    }

    public static boolean isInBlackList(String url) {
        // Null or empty input is treated as not listed rather than looked up.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return mPVBlackList.contains(url);
    }
}
