/*
 * Starts location tracking through AppUtils.startTracking each time its alarm broadcast arrives.
 * Unlike the booking receivers, it runs whether or not the app is running.
 */
package com.zallerex.mobikeapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.Logger;

/**
 * 定时启动上传位置的 receiver
 */
public class TrackerAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("WakefulBroadcastReceiver");
        AppUtils.startTracking(context);
    }
}
