// Stand-in for the metrics SDK's lifecycle (com.meituan.metrics.lifecycle): follows the app's
// screens through the running Application's activity callbacks, keeps the page in front, and
// tells its listeners of screens and of the app going to the back or the front.
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.singleton.ContextSingleton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /** The class name of the screen in front. */
    public static volatile String currentPage;
    /** Page names the app gives to screen classes. */
    public static final Map<String, String> pageMapping = new ConcurrentHashMap<>();

    private static LifecycleMonitor instance;

    private final List<ActivityLifecycleListener> activityListeners = new CopyOnWriteArrayList<>();
    private final List<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private int started;

    public static synchronized LifecycleMonitor getInstance() {
        if (instance == null) {
            instance = new LifecycleMonitor();
            Context context = ContextSingleton.getInstance();
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    public void addActivityLifecycleListener(ActivityLifecycleListener listener) {
        activityListeners.add(listener);
    }

    public void addForegroundListener(ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleListener listener : activityListeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (ForegroundListener listener : foregroundListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentPage = activity.getClass().getName();
        for (ActivityLifecycleListener listener : activityListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener listener : activityListeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (ForegroundListener listener : foregroundListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // the metrics keep no state of a screen
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing is told of a screen that goes away
    }
}
