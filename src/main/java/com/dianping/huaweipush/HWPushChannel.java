/*
 * The enabled flag is static and volatile, so it is shared by all instances and threads.
 * registered belongs to a single instance.
 */
package com.dianping.huaweipush;

import android.app.Activity;
import android.content.Context;

import com.dianping.base.push.pushservice.util.ROMUtils;

/**
 * The Huawei push channel: it registers only on an EMUI device and while the user has not turned
 * it off; the tokens and messages then arrive at {@link HWPushMessageReceiver}.
 */
public class HWPushChannel {
    private static volatile boolean enabled = true;
    private boolean registered;

    public HWPushChannel() {
    }

    /** Turns the channel on or off for the app, as the user chose on the given screen. */
    public static void setEnabled(Activity activity, boolean enable) {
        enabled = enable;
    }

    public boolean isSupported(Context context) {
        return enabled && ROMUtils.isHuawei();
    }

    public boolean register(Context context) {
        // Records whether the channel was supported at the moment of registering. Turning the flag
        // off later does not clear registered; only unregister does.
        registered = isSupported(context);
        return registered;
    }

    public void unregister(Context context) {
        registered = false;
    }
}
