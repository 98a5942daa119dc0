/*
 * Runs a single background loop that drains a shared task queue and applies each task to a lazily
 * created log writer. Writes go to daily files named by day-start millis, and the first write each
 * day deletes files older than the retention window. Sends copy or point at a day file, attach a
 * size summary of all day files, and run on a one-thread executor. While one send runs, new send
 * tasks wait in pendingRequests until the send reports its end, then return to the task queue.
 */
package com.dianping.networklog;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.time.ServerClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Producers add to taskQueue and call wake(); run() holds lock while handling a task, so tasks run
 * one at a time on this thread.
 */
public class LogThread extends Thread {
    /**
     * True while run() is handling a task rather than waiting, so wake() only notifies a waiting
     * thread.
     */
    private boolean busy;
    private final Object lock = new Object();
    /**
     * Guards sendState and pendingRequests, which the send executor's callback also changes.
     */
    private final Object sendLock = new Object();

    private ConcurrentLinkedQueue<LogTask> taskQueue;
    private ConcurrentLinkedQueue<LogTask> pendingRequests;
    private LoganProtocolDelegate logger;
    private String logPath;
    private String cacheDir;
    private String appKey;
    private String deviceId;

    /**
     * Start-of-day millis of the last daily cleanup; zero at first, so the first write always runs
     * the cleanup.
     */
    private long lastCheckTime;
    private String currentName;


    private final static ByteArrayPool bufferPool = new ByteArrayPool(1024);
    private NetworkTypeResolver networkInfo;
    private ExecutorService executor;
    private SimpleDateFormat dateFormat;
    /**
     * Cached result of hasEnoughSpace(); starts false, but lastSpaceCheck starts at zero, so the
     * first write runs a fresh check.
     */
    private boolean hasSpace;
    private long lastSpaceCheck;
    private Handler handler;
    private File logDir;
    private int sendState;

    private boolean running;

    public LogThread(ConcurrentLinkedQueue<LogTask> taskQueue, String logPath, String appKey,
                     String cacheDir, String deviceId, NetworkTypeResolver r, Handler handler) {
        running = true;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        pendingRequests = new ConcurrentLinkedQueue();
        executor = Executors.newSingleThreadExecutor();
        this.taskQueue = taskQueue;
        this.logPath = logPath;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.networkInfo = r;
        this.handler = handler;
        this.cacheDir = cacheDir;
    }

    /**
     * A flag of -1 is treated as 1; isInit picks resolveFlag for the first setup and
     * updateAndStore for later changes.
     */
    private int resolveLimit(boolean isInit) {
        return NetworkLogger.encryptFlag == -1 ? (isInit ? EncryptStateManager.resolveFlag(1)
                : EncryptStateManager.updateAndStore(1))
                : (isInit ? EncryptStateManager.resolveFlag(NetworkLogger.encryptFlag) : EncryptStateManager
                .updateAndStore(NetworkLogger.encryptFlag));
    }

    /**
     * Runs on the loop thread. The writer is created and initialised on the first task, even if
     * that task is invalid and is then dropped.
     */
    private void handleTask(LogTask task) {

        if (logger == null) {
            logger = LoganProtocolDelegate.getInstance();
            logger.setCallback(new LogCallback() {
                @Override
                public void onLog(String s, int i) {
                    NetworkLogger.log(s, i);
                }
            });
            if (NetworkLogger.encryptMode == 1) {
                int limit = resolveLimit(true);
                logger.init(appKey, logPath, (int) NetworkLogger.logLevel, deviceId, limit);
            } else {
                logger.init(appKey, logPath, (int) NetworkLogger.logLevel, deviceId, 1);
            }
            logger.setEnabled(false);
            prepareDir(cacheDir);
        }
        // Refreshed on every task so a later send carries the writer's current path as its token.
        currentName = logger.getLogPath();

        if (task == null || !task.isValid()) {
            return;
        }

        if (task.type == LogTask.TaskType.WRITE) {
            writeLog(task.writeTask);
        } else if (task.type == LogTask.TaskType.SEND) {
            // Holding sendLock makes the check and the queueing atomic against the end-of-send
            // callback, so a queued task cannot be missed.
            synchronized (sendLock) {
                // 10001：上传进行中，新的上传请求先排队
                if (sendState == 10001) {
                    pendingRequests.add(task);
                } else {
                    sendLogToNet(task.sendTask);
                }
            }
        } else if (task.type == LogTask.TaskType.FLUSH) {
            flushLogger();
        }
    }

    /**
     * Does nothing without logPath or with an invalid record. The upload itself runs on the
     * executor; the result is posted to the handler as message 273, with the response code in arg1
     * and the JSON in obj.
     */
    private void sendLogToNet(LogRecord task) {
        Log.d("LoganThread", "doSendLog2Net");
        if (!TextUtils.isEmpty(logPath) && task != null && task.isValid()) {
            // When LogFileChecker accepts a non-special file, filePath is cleared instead of
            // copying the day file.
            if (!task.isSpecial && LogFileChecker.checkFile(NetworkLogger.getContext(), task.fileName)) {
                task.filePath = "";
            } else {
                prepareFile(task);
            }
            task.isWifi = isWifi();
            task.token = currentName;
            task.summary = buildFileSummary();
            SendTask send = new SendTask(task);
            send.setLogListener(new NetworkLogger.LogListener() {
                @Override
                public void onResult(String json, int resp) {
                    Message msg = handler.obtainMessage();
                    msg.what = 273;
                    msg.arg1 = resp;
                    msg.obj = json;
                    handler.sendMessage(msg);
                }
            });
            send.setStateListener(new SendTask.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    synchronized (sendLock) {
                        sendState = state;
                        // 10002：上传结束，把排队的请求放回任务队列
                        if (state == 10002) {
                            taskQueue.addAll(pendingRequests);
                            pendingRequests.clear();
                        }
                    }
                    if (state == 10002) {
                        wake();
                    }
                }
            });
            // Set after the listener is attached and before execute, so sends arriving before the
            // executor starts are queued.
            sendState = 10001;
            executor.execute(send);
        }
    }

    /**
     * Runs the daily cleanup if needed, checks free space, applies a pending encryption change,
     * then writes one entry.
     */
    private void writeLog(NetLogEntry task) {
        if (logDir == null) {
            logDir = new File(logPath);
        }

        // 每天写日志的第一条，都会进行日志清理删除
        if (!isToday()) {
            // 更新时间
            long todayTime = LogUtils.getTodayStartMillis();
            // Cutoff: day files whose numeric name is at or below today's start minus the
            // retention period are deleted.
            long chaTime = todayTime - NetworkLogger.retentionMillis;
            File otherDir = new File(logPath);
            if (otherDir.isDirectory()) {
                String[] list = otherDir.list();
                if (list != null) {
                    for (String item : list) {
                        try {
                            if (!TextUtils.isEmpty(item)) {
                                // A name with a dot, such as "<millis>.copy", splits into two
                                // parts and is kept; a name that is not a number throws and is
                                // skipped by the catch.
                                String[] names = item.split("\\.");
                                if (names.length > 0) {
                                    long value = Long.valueOf(names[0]);
                                    if (value <= chaTime && names.length == 1) {
                                        File child = new File(logPath, item);
                                        child.delete();
                                        if (NetworkLogger.encryptMode == 1) {
                                            EncryptStateManager.removeSpValue(NetworkLogger.getContext(), String.valueOf(value));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Recording today's start before the marker write keeps isToday() true for the rest of
            // the day.
            lastCheckTime = todayTime;
            logger.setUserId(String.valueOf(lastCheckTime));
            String distinctStr = logger.isCLogan() ? "this is a cLogan" : "this is a jLogan";
            logger.writeLog(
                    1,
                    distinctStr,
                    ServerClock.currentTimeMillis(),
                    System.currentTimeMillis(),
                    "LoganThread",
                    0L,
                    false,
                    "abcdev"
            );
        }

        //检测是否空间已被占满，并且每隔1分钟检测一次
        if (System.currentTimeMillis() - lastSpaceCheck > 1000 * 60) {
            // Space is checked at most once a minute; while hasSpace is false, every write is
            // silently dropped.
            hasSpace = hasEnoughSpace();
            lastSpaceCheck = System.currentTimeMillis();
        }
        if (!hasSpace) {
            return;
        }

        //标记被置位时只执行一次
        if (NetworkLogger.encryptMode == 1 && NetworkLogger.encryptChanged.compareAndSet(1, 0)) {
            resolveLimit(false);
        }

        String headers = null;
        if (task.headers != null) {
            // Headers are joined with "&", e.g. ["a", "b"] gives "a&b"; a null array passes null
            // to the writer.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < task.headers.length; i++) {
                sb.append(task.headers[i]);
                if (i < task.headers.length - 1) {
                    sb.append("&");
                }
            }
            headers = sb.toString();
        }
        logger.writeLog(task.errorCode, task.host, task.endTime, task.duration, task.title, task.startTime, task.success, headers);
    }

    private void prepareDir(String dir) {
        LogUtils.deleteFile(dir);
    }


    /**
     * Copies src to des in chunks of the pooled buffer; any open or I/O failure returns false, and
     * both streams are always closed.
     */
    private boolean copyFile(String src, String des) {
        boolean var;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        byte[] buffer;

        try {
            fis = new FileInputStream(new File(src));
            fos = new FileOutputStream(new File(des));
            buffer = bufferPool.obtain(1024);

            int count;
            while ((count = fis.read(buffer)) >= 0) {
                fos.write(buffer, 0, count);
                fos.flush();
            }
            var = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            var = false;
        } catch (IOException e) {
            e.printStackTrace();
            var = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return var;
    }

    private void flushLogger() {
        if (logger != null) {
            logger.flush();
        }
    }

    /**
     * Today's file is still being written, so it is flushed and copied to "<name>.copy" and the
     * copy is sent; older files are sent in place.
     */
    private void prepareFile(LogRecord task) {
        //判断文件是否存在，当天的文件先拷贝一份
        String path = "";
        if (fileExists(task.fileName)) {
            String fullPath = logPath + File.separator + task.fileName;
            if (task.fileName.equals(String.valueOf(LogUtils.getTodayStartMillis()))) {
                //拷贝前先 flush
                flushLogger();
                String copyPath = logPath + File.separator + task.fileName + ".copy";
                boolean result = copyFile(fullPath, copyPath);
                // If the copy fails, filePath keeps whatever value it had before.
                if (result) {
                    task.filePath = copyPath;
                }
                return;
            } else {
                path = fullPath;
            }
        }
        // A missing file leaves filePath empty.
        task.filePath = path;
    }

    private boolean fileExists(String filename) {
        if (TextUtils.isEmpty(logPath)) {
            return false;
        }
        File file = new File(logPath + File.separator + filename);
        return file.exists() && file.isFile();
    }

    /**
     * True only while the current server time is strictly inside the 24 hours after lastCheckTime.
     */
    private boolean isToday() {
        long currentTime = ServerClock.currentTimeMillis();
        return lastCheckTime < currentTime && lastCheckTime + 24 * 60 * 60 * 1000 > currentTime;
    }

    /**
     * Lists each numerically named file as "yyyy-MM-dd:<size>", with sizes from
     * LogUtils.toKilobytes, joined by "|"; files with other names are skipped.
     */
    private String buildFileSummary() {
        boolean hasFile = false;
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(logPath)) {
            File dir = new File(logPath);
            if (dir.isDirectory()) {
                String[] list = dir.list();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        if (!TextUtils.isEmpty(list[i])) {
                            try {
                                long date = Long.valueOf(list[i]);
                                String dateStr = dateFormat.format(new Date(date));
                                File file = new File(logPath, list[i]);
                                long len = file.length();
                                if (hasFile) {
                                    builder.append("|");
                                }
                                hasFile = true;
                                builder.append(dateStr);
                                builder.append(":");
                                builder.append(LogUtils.toKilobytes(len));
                            } catch (Exception e) {
                                // 跳过不是以时间命名的文件
                            }
                        }
                    }
                }
            }
        }

        return builder.toString();
    }

    private boolean isWifi() {
        return "wifi".equalsIgnoreCase(networkInfo.getNetworkTypeName());
    }

    /**
     * Free space is block size times available blocks; a path that StatFs rejects counts as not
     * enough space.
     */
    private boolean hasEnoughSpace() {
        try {
            StatFs statFs = new StatFs(logPath);
            long blocks = statFs.getBlockSize();
            long available = statFs.getAvailableBlocks();
            if (blocks * available > NetworkLogger.minFreeSpace) {
                return true;
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Skips notify while a task is being handled; the loop polls the queue again before waiting,
     * so queued work is still picked up.
     */
    public void wake() {
        synchronized (lock) {
            if (busy) {
                return;
            }
            lock.notify();
        }
    }


    @Override
    public void run() {
        super.run();
        while (running) {
            synchronized (lock) {
                busy = true;
                try {
                    LogTask task = taskQueue.poll();
                    if (task == null) {
                        busy = false;
                        lock.wait();
                        busy = true;
                    } else {
                        handleTask(task);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    busy = false;
                }

            }
        }
    }
}
