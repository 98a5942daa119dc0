// Stand-in for the Xiaomi push channel: it keeps the app's id and key and registers only on a Xiaomi device, where the ROM's push service would take over.
package com.dianping.xiaomipush;

import android.content.Context;
import android.os.Build;

public class a {
    private final String appId;
    private final String appKey;
    private boolean registered;

    public a(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public boolean isSupported(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean register(Context context) {
        registered = isSupported(context) && appId != null && appId.length() > 0;
        return registered;
    }

    public void unregister(Context context) {
        registered = false;
    }
}
