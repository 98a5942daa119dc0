/*
 * Reacts to broadcasts by checking whether the active network is connected. Only below Android O
 * does it call PushConfig.handleConnected with the intent's action or
 * PushConfig.handleDisconnected; from O onward it only logs.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class PhoneStatusReceiver extends BroadcastReceiver {

    protected String tag = PhoneStatusReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        PushLog.debug(tag, "PhoneStatusReceiver:onReceive " + (intent == null ? "" : intent.getAction()));
        ConnectivityManager cmanager = null;
        NetworkInfo ninfo = null;
        // A failed service lookup leaves ninfo null, which counts as disconnected.
        try {
            cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ninfo = cmanager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        boolean flag = false;
        if (ninfo != null && ninfo.isConnected()) {
            flag = true;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            if (flag) {
                PushConfig.handleConnected(context, intent.getAction());
            } else {
                PushConfig.handleDisconnected(context);
            }
        }
    }


}
