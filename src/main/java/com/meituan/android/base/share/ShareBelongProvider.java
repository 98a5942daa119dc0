package com.meituan.android.base.share;

import com.meituan.android.singleton.ContextSingleton;

/**
 * Which app a share belongs to: the running app's package.
 */
public final class ShareBelongProvider {

    private ShareBelongProvider() {
    }

    public static String getBelong() {
        return ContextSingleton.getInstance() == null ? "" : ContextSingleton.getInstance().getPackageName();
    }
}
