/*
 * Passes single logs from a producer thread to a consumer thread through a queue bounded at 500,
 * after filtering each log by a tag black list and an hourly cap on "catchexception" logs. submit
 * posts enqueueLog to the producer. enqueueLog records the trigger for loss statistics, drops
 * black-listed or capped tags, and waits under the lock while 500 logs are queued, rebuilding the
 * black list from the queued logs each time. The consumer loop polls one log at a time and calls
 * processLog, counting outcomes in debug builds. The black list is static, so every instance
 * shares it, and this class only adds to it.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.DbSession;
import com.meituan.android.common.kitefly.utils.KiteLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 节流、降级、异步的具体实现
 */
class LogThrottler {

    /**
     * Fair lock that keeps the size checks and the offer or poll together, so the 500 bound and
     * the condition waits see a consistent queue.
     */
    private final ReentrantLock lock;

    private final Condition notEmpty;
    private final Condition notFull;

    /**
     * Pending logs; enqueueLog waits while the queue holds 500, so it never grows past that.
     */
    private final ConcurrentLinkedQueue<Log> logQueue = new ConcurrentLinkedQueue<>();

    /**
     * Static and synchronized: tags added by updateBlackList on any instance make every instance
     * drop logs with those tags in enqueueLog.
     */
    private static final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());

    private OperateThread producer; // 生产线程
    private OperateThread consumer; // 消费线程

    private Context context;
    private LogProcessor listener;

    LogThrottler(final Context context, final LogProcessor processor) {
        this.context = context;
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        notFull = lock.newCondition();
        if (null == producer) {
            producer = new OperateThread("productor", processor);
            producer.start();
            producer.prepareHandler();
        }
        if (null == consumer) {
            consumer = new OperateThread("consumer", processor);
            consumer.start();
            consumer.prepareHandler();
            // The consumer runs a single endless loop; a Throwable from the processor is reported
            // and the loop goes on with the next log.
            consumer.postTask(new Runnable() {
                // Fields of this one Runnable, touched only on the consumer thread and only
                // changed in debug builds.
                int logCount = 0;
                int successCount = 0;
                int failCount = 0;

                @Override
                public void run() {
                    try {
                        while (true) {
                            // -1 is only a placeholder; start is read only in the debug branch,
                            // which also sets it.
                            long start = -1;
                            if (DebugFlags.isDebug) {
                                start = System.currentTimeMillis();
                            }
                            final ReentrantLock lock = LogThrottler.this.lock;
                            try {
                                lock.lockInterruptibly();
                            } catch (InterruptedException e1) {
                            }
                            Log logLocal = null;
                            try {
                                // A while rather than an if, so the size is checked again after
                                // every wakeup from await.
                                while (logQueue.size() == 0) {
                                    notEmpty.await();
                                }
                                logLocal = logQueue.poll();
                                // Frees one of the 500 slots for a producer waiting in enqueueLog.
                                notFull.signal();
                            } finally {
                                lock.unlock();
                            }

                            if (null != logLocal && null != processor) {
                                boolean success;
                                try {
                                    success = processor.processLog(logLocal);
                                } catch (Throwable t) {
                                    KiteLog.error("FLY_DEBUG", "Throttler mConsumer", t);
                                    if (listener != null) {
                                        listener.reportError(t);
                                    }
                                    // continue skips the debug counters, so a log whose processing
                                    // threw counts as neither success nor failure.
                                    continue;
                                }
                                if (DebugFlags.isDebug) {
                                    if (success) {
                                        successCount++;
                                    } else {
                                        failCount++;
                                    }
                                    KiteLog.info("FLY_DEBUG", "log tag:" + logLocal.tag);
                                    KiteLog.info("FLY_DEBUG", "log info:" + logLocal.log);
                                    KiteLog.info("FLY_DEBUG", "log count:" + ++logCount);
                                    KiteLog.info("FLY_DEBUG", "log success count:" + successCount);
                                    KiteLog.info("FLY_DEBUG", "log fail count:" + failCount);
                                    KiteLog.info("FLY_DEBUG", "log duration:" + (System.currentTimeMillis() - start));
                                    KiteLog.info("FLY_DEBUG", "log end:" + System.currentTimeMillis());
                                    KiteLog.info("FLY_DEBUG", "log env:" + Thread.currentThread().getName());
                                }
                            }
                        }
                    } catch (Throwable t) {
                        KiteLog.error("FLY_DEBUG", "Throttler mConsumer", t);
                        if (listener != null) {
                            listener.reportError(t);
                        }
                    }
                }
            });
        }
        listener = processor;
    }

    /**
     * 判断日志是否应被丢弃，仅对 catchexception 类型生效。
     * <p>
     * 本地缓存中记录上次的时间戳与次数：若与当前时间的间隔超过一小时（或为负），则重置记录且不丢弃；
     * 否则次数已达10次则丢弃，未达则次数加一。
     *
     * @return true - 丢弃该日志，false - 不丢弃
     */
    boolean shouldThrottle(String tag) {
        // Only the "catchexception" tag is capped; any other tag is never dropped here.
        if (!"catchexception".equals(tag)) {
            return false;
        }
        long now = System.currentTimeMillis();

        ReportRecord rs = readRecord(tag);
        // readRecord gives null only when reading failed, so this log is dropped. Its file was
        // deleted, so the next call starts with a zero record: interval is then now - 0, which is
        // over an hour, so the record resets and that log passes.
        if (null == rs) {
            return true;
        }

        long ts = rs.timestamp;
        long interval = now - ts;
        // One-hour window. A negative interval, after the clock moves back, also resets it.
        // Example: window start t, count 3; a log at t+1800000 writes count 4 and passes; a log at
        // t+3700000 resets the count to 0 and passes.
        if (interval < 0 || interval > 3600000L) {
            rs.timestamp = System.currentTimeMillis();
            rs.count = 0;
            writeRecord(tag, rs.timestamp, rs.count);
            return false;
        } else {
            // Per window, the resetting log passes with count 0, then ten more pass as the count
            // goes 1 to 10; from the twelfth on, logs are dropped until the hour ends.
            if (rs.count >= 10) {
                return true;
            } else {
                rs.count++;
                // The stored timestamp stays at the window start, so the hour is fixed from the
                // reset and does not slide with each log.
                writeRecord(tag, ts, rs.count);
            }
        }
        return false;
    }

    private File getReportFile(String tag) {
        // One record file per tag in the app cache's kitefly folder, for example
        // catchexception_last_report.
        return new File(context.getCacheDir() + "/kitefly", tag + "_last_report");
    }

    private ReportRecord readRecord(String tag) {
        ObjectInputStream in = null;
        DbSession dbSession = null;
        try {
            // The DbSession is held for as long as the file is used and released in finally.
            dbSession = DbSession.acquire(context);
            File f = getReportFile(tag);
            // A missing file yields timestamp 0, which shouldThrottle treats as an expired window.
            if (!f.exists()) {
                ReportRecord rs = new ReportRecord();
                rs.timestamp = 0;
                rs.count = 0;
                return rs;
            }

            in = new ObjectInputStream(new FileInputStream(f));
            ReportRecord rs = new ReportRecord();
            // The reading order must match writeRecord: a long timestamp first, then an int count.
            rs.timestamp = in.readLong();
            rs.count = in.readInt();
            return rs;
        } catch (Throwable e) {
            // The cleanup is tried only when the session was acquired.
            if (dbSession != null) {
                try {
                    // An unreadable record is removed so that the next read resets the window.
                    File f = getReportFile(tag);
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Throwable e1) {
                }
            }
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
            if (dbSession != null) {
                try {
                    dbSession.release();
                } catch (Throwable e) {
                }
            }
        }
    }

    private void writeRecord(String tag, long timestamp, int count) {
        File f = null;
        ObjectOutputStream oos = null;
        DbSession dbSession = null;
        try {
            dbSession = DbSession.acquire(context);
            f = getReportFile(tag);
            // The old file is deleted and created again, so it holds only the new record.
            if (f.exists()) {
                f.delete();
            }
            // Creates the kitefly folder on first write.
            f.getParentFile().mkdirs();
            f.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeLong(timestamp);
            oos.writeInt(count);
            oos.flush();
        } catch (Throwable e) {
            // A partly written file is removed, so the next readRecord finds no file and resets
            // the window instead of failing on a truncated record.
            try {
                if (f != null && f.exists()) {
                    f.delete();
                }
            } catch (Exception e1) {

            }
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Throwable e) {
                }
            }
            if (dbSession != null) {
                try {
                    dbSession.release();
                } catch (Throwable e) {
                }
            }
        }
    }

    private void enqueueLog(Log log) {
        if (null == log) {
            return;
        }
        try {
            // Runs before the black list and cap checks, so trigger statistics also count logs
            // that are dropped next.
            saveLog(log);

            if (blackList.contains(log.tag)) {
                return;
            }

            if (shouldThrottle(log.tag)) {
                return;
            }
            final ReentrantLock lock = this.lock;
            try {
                lock.lockInterruptibly();
            } catch (InterruptedException e1) {
            }
            try {
                KiteLog.info("FLY_DEBUG", "logQueues's length" + logQueue.size());
                // Each time the queue is full, the black list is rebuilt from the queued logs
                // before waiting; logs already queued are still delivered, and only later enqueues
                // are filtered.
                while (500 == logQueue.size()) {
                    updateBlackList();
                    notFull.await();
                }
                logQueue.offer(log);
                notEmpty.signal();
            } finally {
                lock.unlock();
            }

        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "Throttler productor", t);
            if (listener != null) {
                listener.reportError(t);
            }
        }
    }

    /**
     * 记录此次触发上报的日志
     */
    private void saveLog(Log log) {
        try {
            // Only logs whose status is below 2 are recorded.
            if (log.status < 2) {
                LostRatioStatistics.getInstance(context).recordTrigger(log);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only posts the work; the filtering and the wait at the 500 bound run in the posted task.
     */
    void submit(final Log log) {
        producer.postTask(new Runnable() {
            @Override
            public void run() {
                enqueueLog(log);
            }
        });
    }


    private static class ReportRecord {
        long timestamp;
        int count;
    }

    /**
     * Finds the earliest and latest ts of each tag among queued logs and selects tags whose span
     * is under 30. Example: three "a" logs at 1000, 1010 and 1025 span 25, so "a" is selected. A
     * log with ts <= 0 is given the current time, and that value is written back onto the log.
     */
    private Set<String> findSameTypeTags(Queue<Log> logQueue) {
        Set<String> set = new HashSet<>();
        if (logQueue == null)
            return set;
        Iterator<Log> it = logQueue.iterator();
        Map<String, Long> smallMap = new HashMap<>();
        Map<String, Long> bigMap = new HashMap<>();
        while (it.hasNext()) {
            Log temp = it.next();
            String tag = temp.tag;
            long timeStamp = temp.ts;
            if (timeStamp <= 0) {
                timeStamp = System.currentTimeMillis();
                temp.ts = timeStamp;
            }
            Long smaller = smallMap.get(tag);
            if (smaller == null) {
                smallMap.put(tag, timeStamp);
            } else if (timeStamp < smaller) {
                smallMap.put(tag, timeStamp);
            }

            Long bigger = bigMap.get(tag);
            if (bigger == null) {
                bigMap.put(tag, timeStamp);
            } else if (timeStamp > bigger) {
                bigMap.put(tag, timeStamp);
            }
        }
        for (Map.Entry<String, Long> item : smallMap.entrySet()) {
            String tag = item.getKey();
            Long smaller = item.getValue();
            Long bigger = bigMap.get(tag);
            if (bigger == null || smaller == null)
                continue;
            long interval = bigger - smaller;
            if (interval < 30) {
                set.add(tag);
            }
            KiteLog.info("FLY_DEBUG", "calSameTypeGap::" + tag + ":" + interval);
        }
        return set;
    }

    /**
     * Counts queued logs per non-empty tag and selects tags with at least 250, half the 500 bound.
     * Example: 260 "x" logs among 500 select "x".
     */
    private Set<String> findFrequentTags(Queue<Log> logQueue) {
        Set<String> set = new HashSet<>();
        if (logQueue == null)
            return set;
        Iterator<Log> it = logQueue.iterator();
        Map<String, Integer> map = new HashMap<>();
        while (it.hasNext()) {
            Log temp = it.next();
            String tag = temp.tag;
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            Integer count = map.get(tag);
            if (count == null) {
                map.put(tag, 1);
            } else {
                map.put(tag, ++count);
            }
        }

        for (Map.Entry<String, Integer> item : map.entrySet()) {
            if (item.getValue() >= 250) {
                set.add(item.getKey());
            }
            KiteLog.info("FLY_DEBUG", "calDiffTypeCounts::" + item.getKey() + ":" + item.getValue());
        }
        return set;
    }

    /**
     * Adds to the black list only tags that are both frequent and bursty. Example: 300 "x" logs
     * spanning 20 ms are added; 300 spanning 5000 ms are not.
     */
    private void updateBlackList() {
        Set<String> frequentTags = findFrequentTags(logQueue);
        Set<String> sameTypeTags = findSameTypeTags(logQueue);
        Set<String> target = new HashSet<>();
        target.addAll(frequentTags);
        // 获取两个交集
        target.retainAll(sameTypeTags);
        blackList.addAll(target);
        if (!blackList.isEmpty()) {
            KiteLog.info("FLY_DEBUG", "backlist is not empty~" + blackList.toString());
        }
    }

}
