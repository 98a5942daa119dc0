/*
 * Entry point that initializes the global switch with the app id, tag and key provider. After five
 * seconds on the shared scheduler, it builds a client from the switch's config and starts it.
 */
package com.dianping.sdk.pike;

import android.content.Context;

import com.dianping.nvtunnelkit.core.TaskScheduler;

public class PikeLauncher {
    /**
     * 启动PIKE
     */
    public static void launch(Context context, final int appId, final KeyProvider keyProvider) {
        launchWithTag(context, appId, null, keyProvider);
    }

    /**
     * 启动PIKE，同时传入标签
     */
    public static void launchWithTag(Context context, final int appId, final String tag, final KeyProvider keyProvider) {
        PikeSwitch.init(context, appId, tag, keyProvider);
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                PikeStarter.create(PikeSwitch.getConfig()).start();
            }
        }, 5000);
    }

    /**
     * Supplies a key on request; the provider is passed to PikeSwitch.init.
     */
    public static interface KeyProvider {
        String getKey();
    }
}
