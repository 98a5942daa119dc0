/*
 * Handles the reporter alarm broadcast by moving the work onto the collector's shared handler,
 * then asking CollectorStorage to upload pending records. The handler must exist. The intent's
 * action and the application context are then checked on that handler's thread, before any upload
 * starts.
 */
package com.sankuai.meituan.location.collector.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sankuai.meituan.location.collector.LocationCollector;
import com.sankuai.meituan.location.collector.io.CollectorStorage;
import com.sankuai.meituan.location.collector.utils.CollectorLog;

public class ReporterAlarmReceiver extends BroadcastReceiver {
    public ReporterAlarmReceiver() {
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // If there is no handler, the broadcast is dropped here and nothing is queued for later.
        final Handler handler = LocationCollector.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                String action = intent != null ? intent.getAction() : null;
                // A missing intent or any other action ends here, so only the reporter broadcast
                // leads to an upload.
                if (!"com.meituan.android.common.locate.reporter".equals(action)) {
                    return;
                }
                Context applicationContext = null;
                try {
                    applicationContext = context.getApplicationContext();
                } catch (Throwable e) {
                    CollectorLog.logException(getClass(), e);
                }
                // An application context that cannot be obtained is treated as an unusable process
                // state, and the upload is skipped.
                if (applicationContext == null) {
                    return;
                }
                CollectorLog.log("ReporterAlarmReceiver received");
                CollectorStorage.reportPending();
            }
        });
    }
}
