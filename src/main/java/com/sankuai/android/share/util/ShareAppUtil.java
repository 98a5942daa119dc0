/*
 * Each public check asks the package manager about one fixed package. A missing package or a null
 * context counts as not enabled.
 */
package com.sankuai.android.share.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app a share channel hands over to is installed and enabled: 1 is Weibo, 128 (and
 * 256) WeChat, 512 (and 2) QQ.
 */
public class ShareAppUtil {
    static final String WEIBO = "com.sina.weibo";
    static final String WECHAT = "com.tencent.mm";
    static final String QQ = "com.tencent.mobileqq";

    public static boolean isEnabledFor1(Context context) {
        return isEnabled(context, WEIBO);
    }

    public static boolean isEnabledFor128(Context context) {
        return isEnabled(context, WECHAT);
    }

    public static boolean isEnabledFor512(Context context) {
        return isEnabled(context, QQ);
    }

    private static boolean isEnabled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // An app that is installed but disabled answers false through the enabled flag, not
            // through the exception.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
