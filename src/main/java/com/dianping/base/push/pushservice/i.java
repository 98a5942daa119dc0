package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * The settings an app registers its push with: the notification channel and look, the app's key
 * and secret, the link a notification opens and the push connection to use.
 */
public abstract class i {
    /** The notification channel's name. */
    public abstract String j();

    /** Whether a notification vibrates. */
    public abstract boolean a();

    /** The notification's large icon. */
    public abstract int f();

    /** The notification's accent colour. */
    public abstract int g();

    /** The small icon in the status bar. */
    public abstract int i();

    /** The small icon inside the notification. */
    public abstract int h();

    /** The app key. */
    public abstract String c();

    /** The app secret. */
    public abstract String b();

    /** The notification channel's id. */
    public abstract String e();

    /** The link a notification opens when the message names none. */
    public abstract String d();

    /** Creates the push connection. */
    public abstract PushService b(Context context);
}
