package com.zallerex.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * 定义应用服务接口
 */
public interface AppServices {
    PicassoProvider getImageLoaderProvider();

    LifecycleHost getLifecycleProvider();

    PermissionsProvider getPermissionsProvider();

    /**
     * Lets callers launch screens without holding an Activity themselves.
     */
    void startActivity(Intent intent);

    /**
     * The activity that shows this host's screens.
     */
    Activity getHostActivity();

    /**
     * A handler that runs its messages on the main thread.
     */
    default Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
