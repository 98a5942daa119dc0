package com.zallerex.android.app;

import android.content.Intent;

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
}
