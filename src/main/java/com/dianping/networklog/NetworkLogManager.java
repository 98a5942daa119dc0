/*
 * Singleton that owns the queue of log tasks consumed by a LogWorker thread. initialize does its
 * work at most once, and only in the main process with external storage mounted. There it resolves
 * a device id and directories, starts the worker, flushes pending uploads, registers the
 * connectivity receiver and prunes expired preference keys. enqueueWriteLog and the send methods
 * build WRITE or SEND tasks, append them to the shared queue and wake the worker, but return
 * without queuing while no log directory is set. mainHandler's message 273 asks NetworkLogger to
 * flush a file.
 */
package com.dianping.networklog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkLogManager {

    /**
     * Fallback device id, used when the secure Android id is empty or cannot be read.
     */
    private static final String defaultDeviceId = new String(new char[]{'C', 'G', 'U', '1', 'E', 'D', 'E', '1', 'P', 'q', 'R', 'c', 'f', 'f', 'k', 'p'});

    private static volatile NetworkLogManager instance;

    /**
     * Shared with the LogWorker, which receives this same queue at construction; enqueue methods
     * may add to it from any thread.
     */
    private ConcurrentLinkedQueue<LogTask> pendingLogs = new ConcurrentLinkedQueue<LogTask>();

    private boolean initialized;

    private Context appContext;

    private LogWorker logWorker;

    private String deviceId;

    // 内置存储
    private String internalLogDirectory;

    // 外置存储
    private String externalLogDirectory;


    /**
     * Package-visible path under internal storage. EncryptStateManager builds its key-file path
     * from it, and every enqueue method treats an empty value as not yet initialized.
     */
    String logDirectory;

    /**
     * SimpleDateFormat is not thread-safe, so parseDateToMillis is synchronized around its use.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private PendingUploadManager pendingUploadManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // obj carries a String and arg1 an int, both passed straight to
                // NetworkLogger.flushFile.
                case 273:
                    NetworkLogger.flushFile((String) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    private NetworkLogManager() {
    }

    public static NetworkLogManager getInstance() {
        if (instance == null) {
            synchronized (NetworkLogManager.class) {
                if (instance == null) {
                    instance = new NetworkLogManager();
                }
            }
        }
        return instance;
    }

    private void registerConnectivityReceiver(Context context) {
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver();
        try {
            context.registerReceiver(connectivityReceiver, connectivityFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDeviceId(Context context) {
        String deviceId;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            try {
                deviceId = Settings.Secure.getString(resolver, "android_id");
            } catch (Exception e) {
                e.printStackTrace();
                deviceId = "";
            }
        } else {
            deviceId = "";
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = defaultDeviceId;
        }
        this.deviceId = deviceId;
    }

    private void flushPendingUploads() {
        List<PendingUpload> pendingTasks = pendingUploadManager.getPendingList();
        for (PendingUpload pendingTask : pendingTasks) {
            NetworkLogger.sendPending(pendingTask.files, pendingTask.date, pendingTask
                    .upload, pendingTask.type, pendingTask.level, true, pendingTask.flag, pendingTask.tag);
        }
    }

    private void initDirectories(Context context) {
        File externalDir = context.getExternalFilesDir(null);

        File internalDir = context.getFilesDir();
        if (internalDir != null) {
            internalLogDirectory = internalDir.getAbsolutePath();
            logDirectory = internalLogDirectory + File.separator + "networklog_v3";
        }
        if (externalDir != null && !TextUtils.isEmpty(externalDir.getAbsolutePath())) {
            externalLogDirectory = externalDir.getAbsolutePath() + File.separator + "networklog_v3";
        }
    }

    private void cleanExpiredLogs() {
        Map<String, ?> allSp = SpUtils.getAll(NetworkLogger.getContext());
        long currentDayStart = LogUtils.getTodayStartMillis();
        long expiredTime = currentDayStart - NetworkLogger.expireMillis;
        for (String key : allSp.keySet()) {
            try {
                long keyLong = Long.parseLong(key);
                // Keys are day-start millis; those at or before today's start minus
                // NetworkLogger.expireMillis are removed, and a key that does not parse as a long
                // is removed as well.
                if (keyLong <= expiredTime) {
                    SpUtils.remove(NetworkLogger.getContext(), key);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SpUtils.remove(NetworkLogger.getContext(), key);
            }
        }
    }

    private synchronized long parseDateToMillis(String date) {
        // Yields local midnight of the given yyyy-MM-dd day, or 0 on a parse error, which
        // enqueueSendWithOptions reads as an invalid day and skips.
        long startInMillis = 0;
        try {
            Date day = dateFormat.parse(date);
            startInMillis = day.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startInMillis;
    }

    void enqueueWriteLog(String methodName, int errorCode, int retryCount, String responseMessage, String[] tags, long startTimestamp, long duration) {
        if (TextUtils.isEmpty(logDirectory)) {
            return;
        }

        if (TextUtils.isEmpty(methodName)) {
            return;
        }

        LogTask logTask = new LogTask();
        logTask.action = LogTask.Action.WRITE;
        NetLogEntry netLogEntry = new NetLogEntry();
        String threadName = Thread.currentThread().getName();
        long threadId = Thread.currentThread().getId();
        boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
        // Fields are filled as they stand: success holds whether the caller runs on the main
        // looper, startTime the thread id, title the thread name, endTime the passed start
        // timestamp, and headers the tags.
        netLogEntry.host = methodName;
        netLogEntry.endTime = startTimestamp;
        netLogEntry.duration = duration;
        netLogEntry.errorCode = errorCode;
        netLogEntry.retryCount = retryCount;
        netLogEntry.errorMessage = responseMessage;
        netLogEntry.success = mainThread;
        netLogEntry.startTime = threadId;
        netLogEntry.title = threadName;
        netLogEntry.headers = tags;
        logTask.entry = netLogEntry;
        // Write tasks are dropped silently once the queue holds NetworkLogger.maxPendingLogs
        // tasks; send tasks below have no such cap.
        if (pendingLogs.size() < NetworkLogger.maxPendingLogs) {
            pendingLogs.add(logTask);
            if (logWorker != null) {
                logWorker.wakeUp();
            }
        }
    }

    void enqueueSend(String[] dates, String tag, int type, SendCallback sendCallback) {
        // Defaults: upload true, no retries, type used as level, isReal false, isRealTime true,
        // and an empty extra.
        enqueueSendWithOptions(dates, tag, true, 0, type, false, true, "", sendCallback);
    }

    void enqueueSendWithOptions(String[] dates, String tag, boolean isUpload, int retryCount, int level, boolean isReal, boolean isRealTime, String extra, SendCallback callback) {
        if (TextUtils.isEmpty(logDirectory)) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (dates == null) {
            return;
        }
        if (dates.length == 0) {
            return;
        }

        // Each valid day becomes its own SEND task sharing the same tag and callback, and the
        // worker is woken after each one.
        for (String day : dates) {
            if (TextUtils.isEmpty(day)) {
                continue;
            }
            long time = parseDateToMillis(day);
            if (time > 0) {
                LogTask logTask = new LogTask();
                SendLogEntry sendLogEntry = new SendLogEntry();
                sendLogEntry.logName = tag;
                sendLogEntry.timestamp = time + "";
                sendLogEntry.tag = tag;
                sendLogEntry.level = level;
                sendLogEntry.immediate = isReal;
                sendLogEntry.retry = retryCount;
                sendLogEntry.encrypt = isUpload;
                sendLogEntry.fileName = day;
                // Mapping as it stands: isUpload goes to encrypt, isReal to immediate, and
                // isRealTime to compress.
                sendLogEntry.compress = isRealTime;
                sendLogEntry.extra = extra;
                sendLogEntry.callback = callback;
                logTask.action = LogTask.Action.SEND;
                logTask.sendEntry = sendLogEntry;
                pendingLogs.add(logTask);
                if (logWorker != null) {
                    logWorker.wakeUp();
                }
            }
        }
    }

    void initialize() {
        Context context = NetworkLogger.getContext();
        if (initialized || context == null) {
            return;
        }
        try {
            // Set before any other check, so a first call from a secondary process or with
            // unmounted storage also turns later calls into no-ops.
            this.initialized = true;
            appContext = context.getApplicationContext();
            boolean mainProcess = ProcessUtils.isMainProcess(context);
            boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // This return skips everything below, including cleanExpiredLogs.
            if (!mainProcess || !mounted) {
                return;
            }
            initDeviceId(appContext);

            initDirectories(context);

            if (!TextUtils.isEmpty(logDirectory)) {
                File logDir = new File(logDirectory);
                // The directory is created only when nothing exists at the path.
                if (!logDir.exists() && !logDir.isDirectory()) {
                    logDir.mkdirs();
                }

                if (logWorker == null) {
                    logWorker = new LogWorker(pendingLogs, logDirectory, this.internalLogDirectory, this.externalLogDirectory, this.deviceId,
                            new NetworkTypeResolver(appContext), mainHandler);
                    logWorker.start();
                }

                pendingUploadManager = PendingUploadManager.getInstance();
                pendingUploadManager.initialize(appContext);
                // Posting defers the pending-upload flush and receiver registration until after
                // initialize returns, and runs them in that order on the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flushPendingUploads();
                        registerConnectivityReceiver(appContext);
                    }
                });
            }
            cleanExpiredLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
