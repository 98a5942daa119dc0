/*
 * On each connectivity broadcast, checks whether the device is connected. When it is, removes any
 * queued message with what 1004 from the given handler and posts a single fresh one with arg2 1,
 * so repeated broadcasts collapse into one pending message. A disconnect is only logged.
 */
package com.dianping.sharkpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dianping.networklog.NetworkLogger;
import com.dianping.nvnetwork.util.ConnectivityUtils;

/**
 * 网络变化广播接收器
 */
class NetworkChangeReceiver extends BroadcastReceiver {

    private Handler handler;

    NetworkChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = ConnectivityUtils.isConnected(context);
        NetworkLogger.log("NetworkChange, is Connected ? " + connected, 11);
        if (connected) {
            handler.removeMessages(1004);
            handler.sendMessage(handler.obtainMessage(1004, 0, 1));
        }
    }
}
