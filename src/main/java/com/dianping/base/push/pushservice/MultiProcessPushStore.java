/*
 * Wraps a CipsChannel key-value store named "<package>_<name>", opened with 2 as the third
 * argument, and forwards each typed get, put and remove straight to it. Callers obtain instances
 * through getInstance.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import com.meituan.android.cipstorage.CipsChannel;

public class MultiProcessPushStore {

    private CipsChannel storage;

    private MultiProcessPushStore(Context context, String name) {
        // With package com.example.app and the default name, the channel is named
        // "com.example.app_multiprocessdppush".
        storage = CipsChannel.instance(context.getApplicationContext(), context.getPackageName() + "_" + name, 2);

    }

    public static MultiProcessPushStore getInstance(Context context) throws Exception {
        if (context == null)
            throw new Exception("Application is dead");

      // PushEnvConfig keeps its pushEnv and pushToken keys in the store under this default name.
      return  getInstance(context, "multiprocessdppush");

    }

    /**
     * Builds a new wrapper on every call rather than reusing one; a null Context throws before
     * CipsChannel is reached.
     */
    public static MultiProcessPushStore getInstance(Context context, String name) throws Exception {
        if (context == null)
            throw new Exception("Application is dead");

        return new MultiProcessPushStore(context, name);

    }

    public int getInt(String key, int defaultValue) {
        return storage.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        storage.setInt(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return storage.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        storage.setLong(key, value);
    }


    public String getString(String key, String defaultValue) {
        return storage.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        storage.setString(key, value);
    }
    
    public void remove(String key) {
        storage.remove(key);
    }

}
