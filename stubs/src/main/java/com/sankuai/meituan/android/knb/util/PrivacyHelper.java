// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): whether the user
// chose privacy mode, in which pages get no device ids; off until the app turns it on.
package com.sankuai.meituan.android.knb.util;

public class PrivacyHelper {

    private static volatile boolean privacyMode;

    public static boolean isPrivacyMode() {
        return privacyMode;
    }

    public static void setPrivacyMode(boolean on) {
        privacyMode = on;
    }
}
