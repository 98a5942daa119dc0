// Stand-in for the share SDK's platform settings, which no registry serves: it keeps the keys the
// app sets for each share platform.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> keys = new HashMap<>();

    public static void setSinaWeibo(String key, String secret) {
        keys.put("SINA", new String[]{key, secret});
    }

    public static void setWeixin(String id, String secret) {
        keys.put("WEIXIN", new String[]{id, secret});
    }

    public static void setQQZone(String id, String key) {
        keys.put("QQ", new String[]{id, key});
    }
}
