/*
 * Tracks a connection state broadcast in the public static connected flag. Broadcasts with any
 * other action are ignored, and the state is read from the string form of the connection_state
 * extra.
 */
package com.sankuai.meituan.location.collector.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sankuai.meituan.location.collector.utils.CollectorLog;

import java.io.Serializable;

public class ConnectivityReceiver extends BroadcastReceiver {
    public static boolean connected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.meituan.android.common.locate.provider.ConnectivityReceiver".equals(action)){
            return;
        }
        // A missing extra leaves the status empty, which matches no branch and leaves connected
        // unchanged.
        String status = "";
        Serializable serializable = intent.getSerializableExtra("connection_state");
        if (serializable != null) {
            status = serializable.toString();
        }
        CollectorLog.log("ConnectivityReceiver " + status.toString());
        // Only CONNECTED sets the flag; CONNECTING, IDLE and DISCONNECTING clear it, and any other
        // status leaves it as it was.
        if (status.equals("CONNECTING")) {
            CollectorLog.log("ConnectivityReceiver " + "CONNECTING");
            connected = false;
        } else if (status.equals("CONNECTED")) {
            CollectorLog.log("ConnectivityReceiver " + "CONNECTED");
            connected = true;
        } else if (status.equals("IDLE")) {
            CollectorLog.log("ConnectivityReceiver " + "IDLE errorCode: " + intent.getIntExtra("err", 0));
            connected = false;
        } else if (status.equals("DISCONNECTING")) {
            CollectorLog.log("ConnectivityReceiver " + "DISCONNECTING");
            connected = false;
        }
    }
}
