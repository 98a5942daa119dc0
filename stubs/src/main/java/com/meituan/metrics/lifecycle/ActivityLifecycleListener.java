// Stand-in for the metrics SDK's lifecycle (com.meituan.metrics.lifecycle): told of screens.
package com.meituan.metrics.lifecycle;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
