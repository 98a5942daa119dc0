/*
 * Stores the token under a key made of romToken_ and the channel type, for example romToken_4. It
 * then broadcasts to this app's package only, with the channel type in the extra "channel".
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the token a ROM channel (by its type: 4 Huawei) gave the device in the multi-process
 * store, and tells the app with the broadcast com.dianping.dpmtpush.RECEIVE_TOKEN.
 */
public final class PushTokenReporter {
    private static final String TAG = "PushTokenReporter";

    private PushTokenReporter() {
    }

    public static void reportToken(Context context, int channelType, String token) {
        try {
            MultiProcessPushStore.getInstance(context).putString("romToken_" + channelType, token);
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
            // When the store fails nothing is broadcast, so the app is told only about tokens that
            // were saved.
            return;
        }
        Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_TOKEN");
        intent.setPackage(context.getPackageName());
        intent.putExtra("channel", channelType);
        context.sendBroadcast(intent);
    }
}
