/*
 * Runs data sync for each SyncCategory in the background. Callers start it with an intent naming
 * either one category or a trigger. onStartCommand schedules that category or every non-passive
 * category whose request flags share a bit with the trigger. scheduleSync keeps at most one task
 * per category in runningTasks and runs it on a fixed thread pool. Each task checks login,
 * enablement and the minimum interval, fetches, parses and saves through the category's holder,
 * then announces start and result by local broadcast. A static receiver turns these broadcasts
 * into listener callbacks, and any non-success result is scheduled again through taskHandler.
 */
package com.zallerex.mobikeapp.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zallerex.android.app.AppContext;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.model.event.SyncCategoryEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * 一个 SyncService 可maintain多个 SyncTask, 每个 SyncTask 对应一种 SyncCategory.
 * 单个 SyncTask 原则上对同一个 SyncCategory 串行同步.
 *
 * 同步失败时，默认五分钟间隔重试, 不断重试直到成功为止.
 */
public class SyncService extends Service {
    /**
     * Intent extra names for starting the service.
     */
    private static final String PARA_TRIGGER_TYPE = "PARA_TRIGGER_TYPE";
    private static final String PARA_SYNC_CATEGORY = "PARA_SYNC_CATEGORY";
    private static final String SYNC_SERVICE_NOTIFICATION_ACTION = "com.zallerex.mobikeapp.sync.NOTI";
    /**
     * Extra names carried by the local start and result broadcasts.
     */
    private static final String BUNDLE_SYNC_CATEGORY = "BC_CATEGORY";
    private static final String BUNDLE_SYNC_RESULT = "BC_RESULT";
    private static final String BUNDLE_IS_NOTIFY_START = "BC_IS_START";
    private static final int SYNC_BEGIN = 100;
    private static final int SYNC_RESULT = 200;
    /**
     * Listeners only see success versus failure; every non-zero code also schedules a retry.
     */
    private static final int SYNC_RESULT_SUCCESS = 0;
    private static final int SYNC_RESULT_FAILURE_NO_USER_LOGIN = 1000;
    private static final int SYNC_RESULT_FAILURE_REASON_TOO_MANY_REQUEST = 1010;
    private static final int SYNC_RESULT_FAILURE_BAD_DATA = 1020;
    private static final int SYNC_RESULT_FAILURE_REASON_REQUEST_IO_FAILURE = 1030;
    private static final int SYNC_RESULT_FAILURE_REASON_DISABLED = 1040;

    /**
     * 启动同步 Service，notification，启动 Task 完成 category 调度
     * @param trigger 触发模式
     */
    public static boolean startSyncByTrigger(int trigger) {
        try {
            Intent intent = new Intent(AppContext.getContext(), SyncService.class);
            intent.putExtra(PARA_TRIGGER_TYPE, trigger);
            AppContext.getContext().startService(intent);
            // Any exception thrown while starting the service is printed and reported as false.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * @param category 启动单个同步请求
     */
    public static boolean startSync(SyncCategory category) {
        try {
            Intent intent = new Intent(AppContext.getContext(), SyncService.class);
            intent.putExtra(PARA_SYNC_CATEGORY, category);
            // Single-category starts always send trigger 1; onStartCommand uses 2 when the extra
            // is absent.
            intent.putExtra(PARA_TRIGGER_TYPE, 1);
            AppContext.getContext().startService(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 添加同步结果回调接口
     */
    public static boolean addListener(SyncCategory category, SyncListener listener) {
        if (listener == null) { return false; }
        // The map is created lazily, and the first listener also registers the broadcast receiver.
        if (listeners == null) { listeners = new HashMap<>(); }
        List<SyncListener> list;
        if (!listeners.containsKey(category)) {
            list = new ArrayList<>();
            listeners.put(category, list);
        } else {
            list = listeners.get(category);
        }
        // A listener is added once per category but may be registered under several categories.
        if (!list.contains(listener)) { list.add(listener); }
        registerSyncReceiver();
        return true;
    }

    /**
     * 删除同步结果回调接口
     */
    public static void removeListener(SyncListener listener) {
        if (listeners == null) { return; }
        Iterator<Map.Entry<SyncCategory, List<SyncListener>>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            List<SyncListener> list = iterator.next().getValue();
            // Removes the listener from every category and drops lists that become empty; once no
            // categories remain, the receiver is unregistered and the map reset, so the next
            // addListener rebuilds both.
            list.remove(listener);
            if (list.size() < 1) { iterator.remove(); }
        }
        if (listeners.size() < 1) {
            unregisterSyncReceiver();
            listeners = null;
        }
    }

    /**
     * 注册 receiver
     */
    private static void registerSyncReceiver() {
        if (syncReceiver != null) {
            return;
        }
        syncReceiver = new SyncBroadcastReceiver();
        IntentFilter filter = new IntentFilter(SYNC_SERVICE_NOTIFICATION_ACTION);
        LocalBroadcastManager.getInstance(AppContext.getContext())
            .registerReceiver(syncReceiver, filter);
    }
    
    private static void unregisterSyncReceiver() {
        if (syncReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(syncReceiver);
        syncReceiver = null;
    }
    private static void dispatchStart(SyncCategory category) {
        if (listeners == null || !listeners.containsKey(category)) { return; }
        List<SyncListener> list = listeners.get(category);
        for (SyncListener listener : list) { listener.onStart(category); }
    }
    private static void dispatchResult(SyncCategory category, boolean isSuccess) {
        if (listeners == null || !listeners.containsKey(category)) { return; }
        List<SyncListener> list = listeners.get(category);
        for (SyncListener listener : list) {
            if (isSuccess) { listener.onSuccess(category); } else { listener.onFailure(category); }
        }
    }

    // 同步回调监听器
    private static Map<SyncCategory, List<SyncListener>> listeners;
    // receiver
    private static SyncBroadcastReceiver syncReceiver;
    // cpu 核数，用来初始化线程池的数量
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // 处理同步回调
    private static Handler dispatchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The receiver posts the category as obj; for results, arg1 is 1 on success and 0 on
            // failure.
            SyncCategory category = (SyncCategory) msg.obj;
            boolean isSuccess;
            switch (msg.what) {
                case SYNC_RESULT:
                    isSuccess = msg.arg1 > 0;
                    dispatchResult(category, isSuccess); break;
                case SYNC_BEGIN:
                    dispatchStart(category); break;
            }
        }
    };
    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Retry messages from notifyResult carry the trigger in arg1 and the retry count in
            // arg2, which is passed on unchanged.
            SyncCategory c = (SyncCategory) message.obj;
            int recall = message.arg1;
            int retry = message.arg2;
            scheduleSync(c, recall, retry);
        }
    };
    // 线程池
    ThreadPoolExecutor executor;
    // syncTask
    Map<SyncCategory, SyncTask> runningTasks;
    /**
     * 应用启动或登陆
     * 加载主动同步的类别
     * @param trigger
     */
    private void startByTrigger(int trigger) {
        SyncCategory[] values = SyncCategory.values();
        for (int i = 0; i < values.length; i++) {
            SyncCategory target = values[i];
            if (target.syncMode() == SyncMode.PASSIVE) { continue; }
            // Flags act as a bitmask against the trigger, e.g. flags 3 with trigger 2 gives 3 & 2
            // = 2, so it is scheduled; flags 0 never match.
            if ((target.syncRequest().getFlags() & trigger) != 0) {
                scheduleSync(target, trigger, 0);
            }
        }
    }

    private boolean scheduleSync(SyncCategory category, int trigger, int retry) {
        SyncTask task;
        boolean created = false;
        synchronized (runningTasks) {
            // If a task for the category is already waiting or running, the new request is dropped
            // rather than queued.
            task = runningTasks.get(category);
            if (task == null) {
                task = createTask(category, trigger, retry);
                runningTasks.put(category, task);
                created = true;
            }
        }
        // Only a newly created task is submitted to the executor.
        if (created) { executor.execute(task); }
        return task != null;
    }

    private SyncTask createTask(SyncCategory category, int trigger, int retry) {
        SyncTask task = new SyncTask();
        task.startTime = System.currentTimeMillis();
        task.category = category;
        task.triggerType = trigger;
        task.retryCount = retry;
        if (category.awareOfUser()) {
            // The user id is captured when the task is created, not when it runs.
            task.userId = InstanceHolderB.getInstance().getUserManager().getUserId();
        } else {
            task.userId = "";
        }
        return task;
    }

    // 任务线程
    private class SyncTask extends Thread {
        int retryCount;
        SyncCategory category;
        int triggerType;
        long startTime;
        String userId;
        @Override
        public void run() {
            // The start broadcast goes out before any check, so listeners see onStart even when
            // the task fails at once.
            notifyStart(category);
            if (category.awareOfUser() && TextUtils.isEmpty(userId)) {
                notifyResult(category, SYNC_RESULT_FAILURE_NO_USER_LOGIN);
                return;
            }
            SyncRequest syncRequest = category.syncRequest();
            SyncCacheHolder holder = category.cacheHolder();
            // A category never synced reports 0, so now - 0 clears any realistic minimum interval.
            long lastSyncTime = holder.lastSyncTime(userId);
            long now = System.currentTimeMillis();
            if (!syncRequest.isAllowed()) {
                notifyResult(category, SYNC_RESULT_FAILURE_REASON_DISABLED); return;
            }
            // E.g. minimum 60000 ms, last sync 30000 ms ago: 30000 < 60000, so the task ends as
            // too many requests, which also schedules a retry.
            if (now - lastSyncTime < syncRequest.getMinIntervalMs()) {
                notifyResult(category, SYNC_RESULT_FAILURE_REASON_TOO_MANY_REQUEST); return;
            }
            fetchData(syncRequest);
        }
        private void fetchData(SyncRequest syncRequest) {
            try {
                Response response = InstanceHolderB.getInstance().getHttpClient().a(syncRequest.getUrl(), syncRequest.getParams());
                int errorCode = SYNC_RESULT_SUCCESS;
                // Any status of 300 or more counts as an I/O failure, including redirects and 304.
                if (response.code() >= 300) {
                    errorCode = SYNC_RESULT_FAILURE_REASON_REQUEST_IO_FAILURE;
                } else {
                    String string = response.body().string();
                    SyncCacheHolder holder = category.cacheHolder();
                    // The holder parses the body; a non-null result is saved with the current time
                    // and trigger type, and null is reported as bad data.
                    SyncSerializable syncable = holder.loadCache(string);
                    if (syncable != null) {
                        long syncTime = System.currentTimeMillis();
                        holder.saveCache(userId, syncTime, triggerType, syncable);
                    } else {
                        errorCode = SYNC_RESULT_FAILURE_BAD_DATA;
                    }
                }
                notifyResult(category, errorCode);
            } catch (Exception ex) {
                // Any exception, including one from a null response or body, becomes an I/O
                // failure and so a retry.
                notifyResult(category, SYNC_RESULT_FAILURE_REASON_REQUEST_IO_FAILURE);
            }
        }
        private void notifyResult(SyncCategory category, int result) {
            LogUtils.logCallerInvoked();
            Intent intent = new Intent(SYNC_SERVICE_NOTIFICATION_ACTION);
            intent.putExtra(BUNDLE_SYNC_CATEGORY, category);
            // Only whether the code equals success is broadcast; the specific failure code is not
            // passed on.
            intent.putExtra(BUNDLE_SYNC_RESULT, result == SYNC_RESULT_SUCCESS);
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            SyncCategoryEvent event = new SyncCategoryEvent();
            event.category = category;
            EventBus.getDefault().post(event);
            // The task leaves the map before the retry is posted, so the retry can create a new
            // task; while it is still listed, new requests for the category are dropped.
            synchronized (runningTasks) {
                runningTasks.remove(category);
            }
            if (result != SYNC_RESULT_SUCCESS) {
                // on sync failure, retry after five minutes.
                Message message = taskHandler.obtainMessage(0, triggerType, retryCount, category);
                // 5 * 60 * 1000 = 300000 ms.
                taskHandler.sendMessageDelayed(message, 5 * 60 * 1000);
            }
        }
        private void notifyStart(SyncCategory category) {
            LogUtils.logCallerInvoked();
            Intent intent = new Intent(SYNC_SERVICE_NOTIFICATION_ACTION);
            intent.putExtra(BUNDLE_SYNC_CATEGORY, category);
            // Marked as a start notice so the receiver sends it as SYNC_BEGIN rather than as a
            // result.
            intent.putExtra(BUNDLE_IS_NOTIFY_START, true);
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread fewer than the core count, but at least one: 8 cores give 7, 1 core gives 1.
        int corePoolSize = CPU_COUNT > 1 ? CPU_COUNT- 1 : CPU_COUNT;
        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        runningTasks = new HashMap<>();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logCallerInvoked();
        // A null intent is ignored; START_NOT_STICKY asks the system not to restart the service
        // with a null intent.
        if (intent == null) { return START_NOT_STICKY; }
        SyncCategory category = (SyncCategory) intent.getSerializableExtra(PARA_SYNC_CATEGORY);
        int trigger = intent.getIntExtra(PARA_TRIGGER_TYPE, 2);
        // A named category skips the mode and flag checks that startByTrigger applies.
        if (category != null) { scheduleSync(category, trigger, 0); } else { startByTrigger(trigger); }
        return START_NOT_STICKY;
    }

    @Nullable @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private static class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNotifyStart = intent.getBooleanExtra(SyncService.BUNDLE_IS_NOTIFY_START, false);
            SyncCategory category = (SyncCategory) intent.getSerializableExtra(SyncService.BUNDLE_SYNC_CATEGORY);
            if (isNotifyStart) {
                dispatchHandler.obtainMessage(SYNC_BEGIN, category).sendToTarget();
            } else {
                // Result broadcasts always carry the flag; the true default applies only to
                // broadcasts without it.
                int result = intent.getBooleanExtra(SyncService.BUNDLE_SYNC_RESULT, true) ? 1 : 0;
                dispatchHandler.obtainMessage(SYNC_RESULT, result, 0, category).sendToTarget();
            }
        }
    }
}
