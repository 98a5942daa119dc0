// Stand-in for the group's app update SDK: its helpers.
package com.meituan.android.uptodate.util;

import android.app.NotificationManager;
import android.content.Context;

import com.meituan.android.uptodate.UpdateAgent;

public class UpdateUtils {
    /** Whether the app may post the download notification; true before the SDK has a context. */
    public static boolean isNotificationEnabled() {
        if (UpdateAgent.context == null) {
            return true;
        }
        NotificationManager manager = (NotificationManager) UpdateAgent.context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled();
    }
}
