/*
 * Broadcast receiver that takes no action on any intent; onReceive has an empty body.
 */
package com.synovia.yiconnect.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YIBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
