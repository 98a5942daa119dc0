/*
 * Follows every Activity of the Application through its lifecycle callbacks and keeps three pieces
 * of state: a static log of the 20 most recent events, the class name of the last resumed
 * Activity, and a weak reference to the last started Activity. The singleton constructor registers
 * the callbacks, so nothing is recorded until getInstance is first called. onActivityStarted fires
 * the foreground listeners only when the reference has been set to null by a matching
 * onActivityStopped. That stop fires the background listeners and calls
 * CrashExtraInfo.onBackground. The event log is guarded by the class lock, and addEventLog is
 * public so other code can add entries.
 */
package com.meituan.crashreporter.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.crash.CrashExtraInfo;
import com.meituan.crashreporter.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity状态监听器：用来跟踪应用前后台状态切换
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleMonitor instance;// 单例

    /**
     * 最近的事件日志队列（最多保留20条），包括Activity生命周期事件
     */
    private static LinkedList<String> eventLog = new LinkedList<String>();

    /**
     * 当前展示的Activity名字，Activity调用onResume后赋值
     */
    public static String currentActivityName = "";

    /**
     * Starts as a reference to null, not null itself, so the first start after construction does
     * not count as coming to the foreground. It becomes null only after the held Activity stops.
     */
    private WeakReference<Activity> startedActivity = new WeakReference<Activity>(null);

    // 前后台状态改变监听器列表
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();

    /**
     * 私有构造函数
     */
    private ActivityLifecycleMonitor() {
        // Throws if CrashReporter's context is not the Application, because only an Application
        // can register lifecycle callbacks.
        Context context = CrashReporter.getInstance().getContext();
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("context参数必须是Application类型");
        }
        ((Application) context).registerActivityLifecycleCallbacks(this);
    }

    /**
     * 获取单例
     */
    public static ActivityLifecycleMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleMonitor.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * 添加前后台状态改变监听器
     *
     * @param listener 前后台状态改变监听器
     */
    public void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 获取当前处于started状态的Activity
     */
    public Activity getStartedActivity() {
        // Returns null after the held Activity has stopped, and also when the Activity has been
        // garbage-collected.
        if (startedActivity == null) {
            return null;
        }

        return startedActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StringBuilder intentData = new StringBuilder("create");
        Intent intent = activity.getIntent();
        String data = "";
        // A null intent or null data throws here and is swallowed, which leaves data empty.
        try {
            data = intent.getData().toString();
        } catch (Throwable ignore) {
        }

        if (!TextUtils.isEmpty(data)) {
            intentData.append("{data=").append(data);
        }

        StringBuilder extraData = new StringBuilder();
        // If reading one extra throws, the pairs appended before it are kept and the rest are
        // dropped.
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    extraData.append(key);
                    extraData.append(":");
                    extraData.append(extras.get(key)).append(",");
                }
            }
        } catch (Throwable ignore) {
        }

        String extras = extraData.toString();
        if (!TextUtils.isEmpty(extras)) {
            intentData.append("(extras=").append(extras).append(")");
        }

        // Appended only when data is present, so this closing brace always matches the one opened
        // for data.
        if (!TextUtils.isEmpty(data)) {
            intentData.append(", flags=0x").append(Integer.toHexString(intent.getFlags())).append("}");
        }

        logActivityEvent(activity, intentData.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logActivityEvent(activity, "start");

        // 没有已started的Activity时，说明应用回到前台
        if (startedActivity == null) {
            notifyForeground();
        }
        // 记录当前Activity
        startedActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivityEvent(activity, "resume");
        // For a ProxyActivity this stores the target class name rather than the proxy's own name.
        currentActivityName = CommonUtils.getActivityName(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivityEvent(activity, "pause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logActivityEvent(activity, "stop");

        // The reference is compared by identity. Stopping an earlier Activity after a newer one
        // has started does not match, so no background event fires.
        if ((startedActivity != null) && (startedActivity.get() == activity)) {
            // 当前界面在后台，需要更新前后台状态标志
            notifyBackground();

            // 清空当前Activity消除泄漏
            startedActivity = null;
            // 通知应用进入后台
            CrashExtraInfo.onBackground(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivityEvent(activity, "destroy");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * 通知应用进入前台
     */
    private void notifyForeground() {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener added while this loop runs
        // is not called until the next change.
        for (ForegroundListener listener : listeners) {
            // 通知应用进入前台
            listener.onForeground();
        }
    }

    /**
     * 通知应用进入后台
     */
    private void notifyBackground() {
        for (ForegroundListener listener : listeners) {
            // 通知应用进入后台
            listener.onBackground();
        }
    }

    /**
     * 记录Activity的生命周期事件
     *
     * @param activity Activity实例
     * @param event    生命周期事件
     */
    private static void logActivityEvent(Activity activity, String event) {
        if (activity == null) {
            return;
        }

        // Gives entries such as "2020-01-01 10:00:00 com.x.MainActivity@1234_resume". The hash
        // code tells apart two instances of the same class.
        String id = CommonUtils.formatDate(new Date()) + " " + activity.getClass().getName()
                + '@' + activity.hashCode() + '_' + event;
        addEventLog(id);
    }

    /**
     * 添加事件日志，最多保留20条
     *
     * @param log 日志
     */
    public static void addEventLog(String log) {
        // Shares the class lock with getEventLog. Removing the oldest entries until fewer than 20
        // remain, then adding one, keeps the log at 20 entries or fewer.
        synchronized (ActivityLifecycleMonitor.class) {
            while (eventLog.size() >= 20) {
                // 剔除超出数目限制的记录
                eventLog.poll();
            }

            // 添加事件记录
            eventLog.offer(log);
        }
    }

    /**
     * 获取最近的事件日志
     *
     * @return 最近事件日志
     */
    public static String getEventLog() {
        // Entries come out oldest first, each followed by ";". An empty log gives "".
        try {
            StringBuilder log = new StringBuilder("");
            synchronized (ActivityLifecycleMonitor.class) {
                for (String evt : eventLog) {
                    log.append(evt).append(";");
                }
            }

            return log.toString();
        } catch (Throwable e) {
            return "";
        }
    }

}
