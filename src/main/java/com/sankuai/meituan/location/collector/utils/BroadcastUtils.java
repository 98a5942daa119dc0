/*
 * Registers and unregisters broadcast receivers for the collector, logging failures from the
 * platform call instead of throwing them.
 */
package com.sankuai.meituan.location.collector.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class BroadcastUtils {
    /**
     * Registers the receiver for exactly one action. A failure is only logged, so the caller
     * cannot tell whether registration happened.
     */
    public static void installReceiver(Context context, String action, BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(receiver, filter);
            CollectorLog.log("registerReceiver BroadcastUtils installReceiver " + action + " ok");
        } catch (Throwable e) {
            CollectorLog.logException(BroadcastUtils.class, e);
        }
    }

    public static void uninstallReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // On Android, unregistering a receiver that is not registered throws; here that is
            // caught and logged.
            context.unregisterReceiver(receiver);
            CollectorLog.log("unregisterReceiver BroadcastUtils unInstallReceiver  ok");
        } catch (Throwable e) {
            CollectorLog.logException(BroadcastUtils.class, e);
        }
    }
}
