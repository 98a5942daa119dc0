package com.meituan.android.base.share;

/**
 * The page the last share started from, for the share reports.
 */
public final class SharePageInfo {
    private static volatile String pageName = "";

    private SharePageInfo() {
    }

    public static String getPageName() {
        return pageName;
    }

    public static void setPageName(String name) {
        pageName = name == null ? "" : name;
    }
}
