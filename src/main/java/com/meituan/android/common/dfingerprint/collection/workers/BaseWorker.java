/*
 * Base for the collection workers, holding the application context (null if given null), the
 * shared FingerprintStore and the "unknown" fallback; errors go to MTGLogger, and run() does
 * nothing unless a subclass overrides it.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.content.Context;

import com.meituan.android.common.dfingerprint.store.FingerprintStore;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

public class BaseWorker implements Runnable {

    public Context appContext;
    FingerprintStore store = FingerprintStore.getInstance();
    String fallbackValue = "unknown";

    BaseWorker(Context appContext) {
        if (appContext == null) {
            return;
        }
        // Keeping the application context rather than the caller's avoids holding a shorter-lived
        // context in a long-lived worker.
        this.appContext = appContext.getApplicationContext();
    }

    public void logError(Throwable eex) {
        MTGLogger.error(eex);
    }

    @Override
    public void run() {
    }
}
