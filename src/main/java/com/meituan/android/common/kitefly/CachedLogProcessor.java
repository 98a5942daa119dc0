/*
 * Routes each log by its status. Status 1 logs in the main process go into the shared pendingLogs
 * queue under sendLock, and in other processes they are cached directly; after either path, the
 * cached logs are reported once the sender's counter reaches batchSize. Status 4 logs are reported
 * at once and then an async flush follows, and any other status falls back to the parent's
 * handling. A FileLogProcessor is chained as nextProcessor. Any throwable is passed to reportError
 * and turns into false.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import com.meituan.android.common.kitefly.utils.KiteLog;
import com.sankuai.common.utils.ProcessUtils;

class CachedLogProcessor extends LogProcessor {

    CachedLogProcessor(Context context, LogCacher cacher, LogUploader sender) {
        super(context, cacher, sender);
        nextProcessor = new FileLogProcessor(context, cacher, sender);
    }

    @Override
    boolean processLog(Log log) {
        try {
            // These registrations run on every call, before the status dispatch.
            registerLifecycleCallbacks(context);
            registerForegroundCallback();

            if (log.status == 1) {
                if (ProcessUtils.isMainProcess(context)) {
                    // pendingLogs is shared, so adding and flushing under sendLock keeps a flush
                    // from interleaving with another thread's add.
                    synchronized (sendLock) {
                        boolean result = pendingLogs.add(log);
                        if (pendingLogs.size() >= maxQueueSize) {
                            // Once the queue reaches maxQueueSize, the returned result comes from
                            // the flush rather than from the add.
                            result = flushPendingLogs();
                            if(sender.getCounter().get() >= batchSize) {
                                KiteLog.info("FLY_DEBUG", "LogCacheProcessor over threshold~  " + batchSize);
                                return reportCachedLogs();
                            }
                            return result;
                        }
                        //一条一条超量会写出去
                        if(sender.getCounter().get() >= batchSize) {
                            KiteLog.info("FLY_DEBUG", "LogCacheProcessor over threshold~  " + batchSize);
                            return reportCachedLogs();
                        }
                        return result;
                    }

                } else {
                    // Outside the main process the in-memory queue is skipped and each log is
                    // cached on its own.
                    boolean result = cacheLog(log);
                    if(sender.getCounter().get() >= batchSize) {
                        KiteLog.info("FLY_DEBUG", "LogCacheProcessor over threshold~  " + batchSize);
                        return reportCachedLogs();
                    }
                    return result;
                }
            } else if (log.status == 4) {
                boolean result = reportQuickly(log);
                // The quick report's result is returned, and the async flush does not change it.
                flushAsync();
                return result;
            } else {
                return super.processLog(log);
            }
        } catch (Throwable tr) {
            reportError(tr);
            return false;
        }
    }
}
