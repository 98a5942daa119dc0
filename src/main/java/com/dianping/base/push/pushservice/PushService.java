/*
 * start runs at register when the network is up and again on each reconnect, and stop runs on each
 * disconnect and on unregister. An implementation can therefore receive repeated start or stop
 * calls.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * The push connection an app's settings create ({@link PushAppConfig#createPushService(Context)}):
 * the SDK starts it when the app registers and the network is up, and stops it when the network
 * goes or the app unregisters.
 */
public interface PushService {
    void start(Context context);

    void stop(Context context);
}
