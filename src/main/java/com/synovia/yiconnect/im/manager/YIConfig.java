/*
 * Static SDK configuration holder. initialize stores the context, token and app id in static
 * fields and in AppPreferences, creates the shared Handler, and starts a background thread that
 * fetches remote configs. The setters write flags and values straight into SdkConstants. The first
 * initialize call must run on the main thread so that the Handler is tied to it. YIService later
 * reads applicationContext, so initialize must come before connecting.
 */
package com.synovia.yiconnect.im.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.synovia.yiconnect.im.api.ImApi;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YILogger;

public class YIConfig {
    /**
     * Set only by a successful initialize; stays null until then.
     */
    public static Context applicationContext;

    protected static String token;
    protected static String appId;
    /**
     * Created once, on the first successful initialize; once it exists, later calls skip the
     * main-thread check.
     */
    protected static Handler handler;


    public static void setDebugMode(boolean enable) {
        SdkConstants.debugEnabled = enable;
    }

    /**
     * Fetches configs off the calling thread, so initialize returns before they arrive; each call
     * starts a new thread.
     */
    private static void initialize() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ImApi.fetchConfigs();
            }
        }.start();
    }

    public static void initialize(Context context, String token, String appId) {
        YILogger.error("==initialize==");
        // 主线程可以初始化
        if (handler == null && !CommonUtil.isMainThread()) {
            throw new IllegalStateException("Please call YIConfig.initialize in main thread.");
        }
        // The thread check runs before argument validation, so a first call off the main thread
        // throws IllegalStateException even with valid arguments. A null context or an empty token
        // or appId throws IllegalArgumentException and leaves every field unchanged.
        if (context != null && !CommonUtil.isEmpty(token) && !CommonUtil.isEmpty(appId))
        {
            applicationContext = context;
            YIConfig.token = token;
            AppPreferences.getInstance().putString("sdk_token", token);
            YIConfig.appId = appId;
            AppPreferences.getInstance().putString("appid", appId);
            // new Handler() binds to the calling thread's Looper; skipping re-creation keeps the
            // first main-thread Handler on repeat calls.
            if (handler == null) {
                handler = new Handler();
            }
            initialize();
        } else
        {
            throw new IllegalArgumentException("Parameter(context or token or appId) is illegal.");
        }
    }

    public static void setMediaMessageCacheEnabled(boolean enabled) {
        SdkConstants.isCacheEnabled = enabled;
    }

    public static void setTimeOutDuration(long duration) {
        SdkConstants.timeoutMillis = duration;

    }

    public static void setNotificationMode(boolean enableNotification) {
        SdkConstants.isInitialized = enableNotification;
    }

    @Deprecated
    public static void setNotification(Class<? extends Activity> clazz) {
    }

    /**
     * 可以自定义连接服务器地址以及 socket地址
     */
    public static void setCustomizeOptions(String serverUrl, String socketUrl) {
        // Sets SdkConstants.isReconnecting along with storing both URLs; neither URL is checked
        // for null or empty.
        SdkConstants.isReconnecting = true;
        SdkConstants.serverUrl = serverUrl;
        SdkConstants.socketUrl = socketUrl;

    }
}
