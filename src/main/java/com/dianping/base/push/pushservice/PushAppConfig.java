package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * The settings an app registers its push with: the notification channel and look, the app's key
 * and secret, the link a notification opens and the push connection to use.
 */
public abstract class PushAppConfig {
    /** The notification channel's name. */
    public abstract String getChannelName();

    /** Whether a notification vibrates. */
    public abstract boolean isVibrateEnabled();

    /** The notification's large icon. */
    public abstract int getLargeIconRes();

    /** The notification's accent colour. */
    public abstract int getBackgroundColor();

    /** The small icon in the status bar. */
    public abstract int getNotificationSmallIconRes();

    /** The small icon inside the notification. */
    public abstract int getSmallIconRes();

    /** The app key. */
    public abstract String getAppKey();

    /** The app secret. */
    public abstract String getAppSecret();

    /** The notification channel's id. */
    public abstract String getChannelId();

    /** The link a notification opens when the message names none. */
    public abstract String getDeepLinkUrl();

    /** Creates the push connection. */
    public abstract PushService createPushService(Context context);
}
