/*
 * Registers at most one PublishReceiver per process for the "knb.multiprocess" action, only while
 * PublishHelper reports the feature enabled, and removes it again; the static receiver field
 * records whether a registration is live.
 */
package com.sankuai.meituan.android.knb.multiprocess;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class PublishReceiverManager {
    /**
     * Returns true only when this call made a new registration; calling again while registered
     * returns false.
     */
    public static boolean register(Context context) {
        boolean ret = false;
        try {
            if (PublishHelper.isEnabled() && receiver == null && context != null) {
                receiver = new PublishReceiver();
                IntentFilter filter = new IntentFilter("knb.multiprocess");
                if (Build.VERSION.SDK_INT >= 33) {
                    // From API 33 the receiver is registered as not exported, so broadcasts from
                    // other apps are not delivered to it.
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
                ret = true;
            }
        } catch (Throwable ignore) {
            // Clearing the field after a failure lets a later call try again.
            receiver = null;
        }
        return ret;
    }

    public static void unregister(Context context) {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable ignored) {

            }
            receiver = null;
        }
    }

    private static PublishReceiver receiver;
}
