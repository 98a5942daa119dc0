/*
 * Answers the push SDK's configuration questions from four values fixed at construction, plus the
 * default entry of the app's notification channel id and name. The push connection it creates
 * wraps FakeService. Starting or stopping push starts or stops that service with the context
 * passed to start or stop.
 */
package com.zallerex.push.meituan;

import android.content.Context;

import com.dianping.base.push.pushservice.PushService;
import com.dianping.base.push.pushservice.dp.FakeService;
import com.zallerex.push.model.ZallerexNotificationChannelId;
import com.zallerex.push.model.ZallerexNotificationChannelName;

/**
 * The app's push settings: the key and secret it registers with, whether notifications vibrate and
 * play a sound, the default notification channel, and the SDK's keep-alive service as the push
 * connection.
 */
public class ZallerexPushConfig extends MeituanPushConfig {

    private final String appKey;
    private final String appSecret;
    private final boolean vibrate;
    private final boolean sound;

    /**
     * The values are stored as given, and nothing here checks the key or secret.
     */
    public ZallerexPushConfig(String appKey, String appSecret, boolean vibrate, boolean sound) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.vibrate = vibrate;
        this.sound = sound;
    }

    @Override
    public boolean isVibrateEnabled() {
        return vibrate;
    }

    @Override
    public boolean isSoundEnabled() {
        return sound;
    }

    @Override
    public String getChannelId() {
        return ZallerexNotificationChannelId.Default.getChannel();
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public String getChannelName() {
        return ZallerexNotificationChannelName.Default.getChanlleName();
    }

    @Override
    public PushService createPushService(Context context) {
        // A new service object is made on each call, but all of them forward to the same static
        // FakeService methods.
        return new PushService() {
            @Override
            public void start(Context context) {
                FakeService.start(context);
            }

            @Override
            public void stop(Context context) {
                FakeService.stop(context);
            }
        };
    }
}
