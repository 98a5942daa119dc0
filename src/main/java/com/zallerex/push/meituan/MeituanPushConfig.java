/*
 * Base push configuration in which subclasses must supply the app key and secret, the channel id
 * and name, the vibrate and sound flags and a factory for the PushService. Icons, deep link,
 * background color and package name come with defaults that subclasses may override.
 */
package com.zallerex.push.meituan;

import android.content.Context;

import com.dianping.base.push.pushservice.PushService;
import com.zallerex.push.R;

public abstract class MeituanPushConfig {

    public abstract boolean isVibrateEnabled();

    public abstract boolean isSoundEnabled();

    public abstract String getChannelId();

    public abstract String getAppKey();

    public abstract String getAppSecret();

    public abstract String getChannelName();

    public abstract PushService createPushService(Context context);

    public int getSmallIconRes() {
        return R.drawable.push;
    }

    public int getLargeIconRes() {
        return R.drawable.push_small;
    }

    public int getNotificationSmallIconRes() {
        return R.drawable.push_small;
    }

    public String getDeepLinkUrl() {
        return "zallerex://home";
    }

    public int getBackgroundColor() {
        // This is a color resource id, not a resolved ARGB value, so it has to be looked up
        // through the resources before use as a color.
        return android.R.color.transparent;
    }

    public String getPackageName() {
        return "com.zallerex.mobikeapp";
    }
}
