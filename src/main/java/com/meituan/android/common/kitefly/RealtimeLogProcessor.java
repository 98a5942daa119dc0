/*
 * Uploads each log immediately: every processLog call first makes sure the lifecycle and
 * slow-dispatch flush callbacks are registered, then calls reportQuickly, which caches logs whose
 * upload fails.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

class RealtimeLogProcessor extends LogProcessor {

    RealtimeLogProcessor(Context context, LogCacher sender, LogUploader inputParser) {
        super(context, sender, inputParser);
    }

    /**
     * 实时上报
     *
     * @return 上报结果
     */
    @Override
    boolean processLog(Log log) {
        boolean result = false;
        try {
            registerLifecycleCallbacks(context);
            registerForegroundCallback();
            result = reportQuickly(log);
        } catch (Throwable e) {
            reportError(e);
        }
        return result;
    }
}
