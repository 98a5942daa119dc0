/*
 * Same wrapper as MultiProcessPushStore over a CipsChannel named "<package>_<name>", but opened
 * with 1 as the third argument and with "singleprocessdppush" as the default name. It also adds
 * boolean accessors, and every accessor forwards directly to the channel.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import com.meituan.android.cipstorage.CipsChannel;

public class SingleProcessPushStore {

    private CipsChannel storage;

    private SingleProcessPushStore(Context context, String name) {
        // With package com.example.app and the default name, the channel is
        // "com.example.app_singleprocessdppush", a different name from the MultiProcessPushStore
        // default.
        storage = CipsChannel.instance(context.getApplicationContext(), context.getPackageName() + "_" + name, 1);

    }

    public static SingleProcessPushStore getInstance(Context context) throws Exception {
        if (context == null)
            throw new Exception("Application is dead");

      return  getInstance(context, "singleprocessdppush");

    }

    /**
     * Returns a new wrapper per call; a null Context throws an Exception instead of reaching
     * CipsChannel.
     */
    public static SingleProcessPushStore getInstance(Context context, String name) throws Exception {
        if (context == null)
            throw new Exception("Application is dead");

        return new SingleProcessPushStore(context, name);

    }

    public int getInt(String key, int defaultValue) {
        return storage.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        storage.setInt(key, value);
    }

    /**
     * Boolean accessors exist only on this store, not on MultiProcessPushStore.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return storage.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        storage.setBoolean(key, value);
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
