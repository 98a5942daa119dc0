// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): whether the
// container runs in debug mode, which is DebugHelper's switch.
package com.sankuai.meituan.android.knb.util;

public class DebugConfig {
    private static final DebugConfig INSTANCE = new DebugConfig();

    public static DebugConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return DebugHelper.getInstance().isEnabled();
    }
}
