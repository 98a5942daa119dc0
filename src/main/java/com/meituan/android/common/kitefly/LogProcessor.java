/*
 * Base of a chain of log processors: each instance forwards processLog and processLogs to
 * nextProcessor, which subclasses set, and returns false at the end of the chain. It also holds
 * the shared upload path: reportQuickly and reportInputLog send one upload string through
 * LogUploader, failures go into the LogCacher, and reportCachedLogs later drains that cache group
 * by group. Static state shared by all instances (the executor, pendingLogs, the two locks and the
 * registration flags) makes the first construction start a one-time cache drain, common-info
 * report and statistics upload. After that, Activity lifecycle and slow-dispatch callbacks trigger
 * later flushes and drains.
 */
package com.meituan.android.common.kitefly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.common.kitefly.utils.ApkHashReader;
import com.meituan.android.common.kitefly.utils.DbSession;
import com.meituan.android.common.kitefly.utils.InfoFileHelper;
import com.meituan.android.common.kitefly.utils.KiteLog;
import com.sankuai.android.jarvis.ExecutorFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

class LogProcessor {

    /**
     * Minimum gap between cache-drain runs; clearDbInner multiplies it by 1000 to compare it with
     * millisecond timestamps.
     */
    static int clearIntervalSeconds = 5;
    static int batchSize = 20;
    static int maxQueueSize = 200;
    private static boolean appLifecycleRegistered;
    private static boolean foregroundCallbackRegistered;
    /**
     * Single shared executor for all background work; every async helper returns without doing
     * anything when it is null.
     */
    static ExecutorService executor = ExecutorFactory.create("Babel-LogProcessor");
    /**
     * Makes reportCachedLogs calls run one at a time, so two drains do not query and delete the
     * same cached logs together.
     */
    private static final Object cachedLogLock = new Object();
    /**
     * Held by both callers of flushPendingLogs, so only one flush inserts pendingLogs into the
     * cache at a time.
     */
    static final Object sendLock = new Object();

    LogProcessor nextProcessor; //下一级处理器，由子类设置
    private final LogUploader inputParser;
    protected final LogCacher sender;
    private final File lastClearTimeFile;
    final Context context;
    /**
     * Static and copy-on-write, so every processor sees the same list; flushPendingLogs empties it
     * only after a successful insert.
     */
    static List<Log> pendingLogs = new CopyOnWriteArrayList<Log>(); //实时上报log list

    /**
     * Static and volatile so the constructor's one-time startup work is seen across threads; it is
     * set only after the three tasks are queued.
     */
    private static volatile boolean initialized = false; //只做一次，清理文件，随后记录是否已经初始化过

    LogProcessor(Context context, LogCacher sender, LogUploader inputParser) {
        this.context = context;
        this.sender = sender;
        this.inputParser = inputParser;
        // The timestamp file sits in cache/kitefly, separate from the kitefly_pickup directory
        // used for file logs.
        lastClearTimeFile = new File(context.getCacheDir() + "/kitefly", "last_notrealtime_request_time");

        //以下代码只需要调用一次保证执行,不需要主线程调用
        if (!initialized) {
            clearDbAsync();
            reportCommonInfoAsync(context);
            scheduleUpload(context);
            initialized = true;
        }

    }

    /**
     * Queues LostRatioStatistics.reportAll on the executor; failures inside the task or while
     * queueing are only printed.
     */
    private void scheduleUpload(final Context context) {
        try {
            if (executor == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LostRatioStatistics.getInstance(context).reportAll();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 上报基本信息：包信息（apkhash）
     */
    private void reportCommonInfo(Context context) {
        // createInfoFile gates the report, so the apkhash log is built only when it returns true;
        // the log goes to the cache rather than to an immediate upload.
        if (InfoFileHelper.createInfoFile(context)) {
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put("apkhash", ApkHashReader.getApkHash(context));
            Log log = new Log.LogBuilder("")
                    .tag("common_info")
                    .type(1)
                    .details(tags)
                    .timestamp(System.currentTimeMillis())
                    .build();
            cacheLog(log);
        }
    }

    /**
     * Runs clearDbInner off the calling thread; used at first construction and when the last
     * started Activity stops.
     */
    private void clearDbAsync() {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                clearDbInner();
            }
        });
    }

    private void reportCommonInfoAsync(final Context context) {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                reportCommonInfo(context);
            }
        });
    }

    /**
     * Runs the flush on the executor while holding sendLock; called on every Activity stop.
     */
    void flushAsync() {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (sendLock) {
                    flushPendingLogs();
                }
            }
        });
    }

    /**
     * Returns false for a missing list or sender, an empty list, or a failed insert; after a
     * failed insert the logs stay in memory for the next flush.
     */
    boolean flushPendingLogs() {
        if (pendingLogs == null || sender == null) {
            return false;
        }
        if (pendingLogs.size() == 0) {
            return false;
        }
        boolean isInsertSuccess = sender.insertLogs(pendingLogs);
        if (isInsertSuccess) {//插入成功后清空内存列表
            pendingLogs.clear();
        }
        return isInsertSuccess;
    }

    /**
     * Drains the cache at most once per interval. Example: with the file holding 1000 and now at
     * 4000, the 3000 ms gap is under 5000 and nothing happens; with no file, readLastClearTime
     * returns -1 and the drain always runs. reportCachedLogs saves its own time on success, but
     * saveLastClearTime(now) here runs after it, so the stored value is the earlier now.
     */
    private void clearDbInner() {
        DbSession session = null;
        try {
            session = DbSession.open(context);
            long lastClearTime = readLastClearTime();
            long now = System.currentTimeMillis();
            if (now - lastClearTime >= clearIntervalSeconds * 1000) {
                KiteLog.info("FLY_DEBUG", "clearDBInner~");
                boolean ok = reportCachedLogs(); //将log日志上报
                if (ok) {//记录本次清理时间
                    saveLastClearTime(now);
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * 注册app lifecycle callbacks（根据其context类型）,如果成功，设置appLifecycleRegistered = true;否则appLifecycleRegistered不变。
     *
     * @param context 如果context == Application(类型) 则直接注册,否则context.getApplicationContext()(类型)获得。
     * @note 防止重复注册。
     */
    void registerLifecycleCallbacks(Context context) {
        // The static flag limits registration to once per process across all instances; it stays
        // false when no Application can be reached, so a later call retries.
        if (!appLifecycleRegistered) {
            if (context instanceof Application) {
                registerActivityCallbacks((Application) context);
                appLifecycleRegistered = true;
                return;
            }
            Context appContext = context.getApplicationContext();
            if (appContext != null && appContext instanceof Application) {
                registerActivityCallbacks((Application) appContext);
                appLifecycleRegistered = true;
            }
        }
    }

    /**
     * 通过looperMonitor注册callback，如果成功设置foregroundCallbackRegistered=true,
     * 否则foregroundCallbackRegistered不变。
     *
     * @note 防止重复注册。
     */
    void registerForegroundCallback() {
        // The callback flushes pendingLogs synchronously, under sendLock, on whichever thread
        // LooperMonitor invokes it.
        if (!foregroundCallbackRegistered) {
            LooperMonitor.getInstance().setCallback(new LooperMonitor.CheckCallback() {
                @Override
                public void onSlowDispatch() {
                    synchronized (sendLock) {
                        flushPendingLogs();
                    }
                }
            });
            foregroundCallbackRegistered = true;
        }
    }

    private void registerActivityCallbacks(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts started minus stopped Activities since registration; Activities started
            // before registration are not counted, so the value can drop below zero, which the <=
            // 0 check treats as no visible Activity.
            private AtomicInteger startedCount = new AtomicInteger(0);

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                try {
                    if (activity != null) {
                        startedCount.incrementAndGet();
                    }
                } catch (Throwable ignore) {
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                try {
                    if (activity != null) {
                        startedCount.decrementAndGet();
                    }
                    // Every stop flushes pendingLogs; only a stop that brings the count to zero or
                    // below also drains the cache. Example: A and B start (2); A stops (1), which
                    // only flushes; B stops (0), which flushes and calls clearDbAsync.
                    flushAsync();
                    if (startedCount.get() <= 0) {
                        clearDbAsync();
                    }
                } catch (Throwable ignore) {
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Returns -1 when the file is missing or unreadable, which makes the next interval check in
     * clearDbInner pass.
     */
    private long readLastClearTime() {
        DbSession session = null;
        try {
            session = DbSession.open(context);
            File file = lastClearTimeFile;
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                long last = ois.readLong();
                ois.close();
                return last;
            }
        } catch (Throwable ignore) {
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return -1L;
    }

    /**
     * Replaces the file with an ObjectOutputStream holding one long; on any failure the partial
     * file is deleted, so the next read falls back to -1.
     */
    private void saveLastClearTime(long now) {
        DbSession session = null;
        File file = lastClearTimeFile;
        try {
            session = DbSession.open(context);
            if (file.exists()) {
                file.delete();
            }
            // Recreates cache/kitefly if it was removed, since createNewFile fails without the
            // parent directory.
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeLong(now);
            oos.flush();
            oos.close();
        } catch (Throwable ignore) {
            // 写入失败时删除可能不完整的文件
            try {
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * 通过nextProcess来处理log。
     *
     * @return 是否成功。
     */
    boolean processLog(Log log) {
        // Exceptions from the rest of the chain become a cached crash log and a false result.
        try {
            if (nextProcessor == null) {
                KiteLog.info("FLY_DEBUG", "BaseProcessor end request~");
                return false;
            }
            return nextProcessor.processLog(log);
        } catch (Throwable e) {
            reportError(e);
            return false;
        }
    }

    /**
     * FileLogProcessor and RealtimeLogProcessor override only processLog, so a batch reaches
     * FileLogProcessor's LogFileWriter, while RealtimeLogProcessor, which sets no next processor,
     * returns false.
     */
    boolean processLogs(List<Log> logs) {
        try {
            if (nextProcessor == null) {
                KiteLog.info("FLY_DEBUG", "BaseProcessor end request~");
                return false;
            }
            return nextProcessor.processLogs(logs);
        } catch (Throwable e) {
            reportError(e);
            return false;
        }
    }

    /**
     * 将log交给sender缓存，返回插入结果。
     */
    boolean cacheLog(Log log) {
        if (log == null) {
            return false;
        }
        return sender.insertLog(log);
    }

    /**
     * Turns any error into a crash log and caches it; exceptions from building or caching are
     * swallowed, so reporting an error does not throw.
     */
    void reportError(Throwable error) {
        if (error == null) {
            return;
        }
        try {
            Log log = CrashLogHelper.buildCrashLog(error);
            cacheLog(log);
        } catch (Throwable ignore) {}
    }

    boolean reportInputLog(String log) {
        KiteLog.info("FLY_DEBUG", "reportInputLog content:" + log);
        // A null status counts as failure and skips the loss-ratio bookkeeping.
        ReportStatus reportStatus = inputParser.uploadLog(log);
        if (reportStatus == null) {
            return false;
        }
        KiteLog.info("FLY_DEBUG", "reportInputLog result:" + reportStatus.reported);
        reportInputLogResult(log, reportStatus);
        return reportStatus.reported;
    }

    private void reportInputLogResult(String inputLog, ReportStatus reportStatus) {
        try {
            // Only successful uploads are passed to LostRatioStatistics; failures in that call are
            // printed and do not change the upload result.
            if (reportStatus.reported) {
                LostRatioStatistics.getInstance(context).reportLogs(inputLog);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 实时上报，失败时缓存log
     *
     * @return 上报结果
     */
    boolean reportQuickly(Log log) {
        if (log == null) {
            return false;
        }
        // Logs with a blacklisted tag are dropped outright: they are neither uploaded nor cached.
        if (CrashLogHelper.isBlacklisted(log.tag)) {
            return false;
        }
        boolean result = false;
        // A false upload result caches the log for a later drain; an exception instead reports the
        // error and returns false without caching the log.
        try {
            result = reportInputLog(LogGrouper.buildLog(context, log));
            if(!result){
                cacheLog(log);
            }
        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "LogProcessor reportQuickly", e);
            reportError(e);
        }
        return result;
    }

    /**
     * 上报缓存log，全部成功时记录清理时间
     */
    boolean reportCachedLogs() {
        // The upload strings are the keys of the grouped map. Each group's CachedLog ids are
        // deleted only after its upload succeeds, so failed groups stay cached for the next drain.
        // An empty cache leaves the result true and still records the clear time; a failure
        // anywhere, including a null map from queryLogs, returns false.
        synchronized (cachedLogLock) {
            boolean result = true;
            try {
                Map<String, List<CachedLog>> cachedLogs = sender.queryLogs();
                // Working copy from which blacklisted groups are removed, which leaves the queried
                // map unchanged while it is iterated.
                Map<String, List<CachedLog>> realtimeLogs = new HashMap<String, List<CachedLog>>(cachedLogs);
                Set<Map.Entry<String, List<CachedLog>>> cachedLogsSet = cachedLogs.entrySet();
                for (Map.Entry<String, List<CachedLog>> entry : cachedLogsSet) {
                    if (entry == null || entry.getValue() == null) {
                        continue;
                    }
                    if (entry.getValue().size() > 0) {
                        // Only the first log's type decides whether the whole group is
                        // blacklisted; such groups are deleted from the cache without being
                        // uploaded.
                        CachedLog cachedLog = entry.getValue().get(0);
                        if (cachedLog == null) {
                            continue;
                        }
                        if (CrashLogHelper.isBlacklisted(cachedLog.type)) {
                            String key = entry.getKey();
                            realtimeLogs.remove(key);
                            List<CachedLog> logs = entry.getValue();
                            for (CachedLog log : logs) {
                                sender.deleteUploadedLog(String.valueOf(log.id));
                            }
                        }
                    }
                }
                Map<String, List<CachedLog>> groupedLogs = LogGrouper.groupLogs(context, realtimeLogs);
                Set<Map.Entry<String, List<CachedLog>>> groupedLogsSet = groupedLogs.entrySet();
                for (Map.Entry<String, List<CachedLog>> entry : groupedLogsSet) {
                    boolean isReported = reportInputLog(entry.getKey());//上报
                    result &= isReported; // 任一组上报失败则整体结果为失败
                    if (isReported) {//上报成功则删除对应的缓存log
                        List<CachedLog> logs = entry.getValue();
                        for (CachedLog log : logs) {
                            sender.deleteUploadedLog(String.valueOf(log.id));
                        }
                    }
                }

            } catch (Exception e) {
                KiteLog.error("FLY_DEBUG", "LogProcessor reportCachedLog", e);
                reportError(e);
                result = false;
            }
            if (result) {
                saveLastClearTime(System.currentTimeMillis());//记录本次清理时间
            }
            return result;
        }
    }
}
