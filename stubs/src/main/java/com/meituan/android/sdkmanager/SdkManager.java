// Stand-in for the group's SDK manager, which no registry serves: it keeps each SDK's version,
// test mode and callback as the SDK gives them, and talks to no server.
package com.meituan.android.sdkmanager;

import android.content.Context;

import com.meituan.android.sdkmanager.callback.SdkCallback;

import java.util.HashMap;
import java.util.Map;

public class SdkManager {
    private static final Map<String, SdkManager> INSTANCES = new HashMap<>();

    private final String name;
    private String version;
    private int autoTest;
    private SdkCallback callback;

    private SdkManager(String name) {
        this.name = name;
    }

    public static synchronized SdkManager getInstance(String name) {
        SdkManager manager = INSTANCES.get(name);
        if (manager == null) {
            manager = new SdkManager(name);
            INSTANCES.put(name, manager);
        }
        return manager;
    }

    public synchronized void init(Context context, String version, int autoTest, SdkCallback callback) {
        this.version = version;
        this.autoTest = autoTest;
        this.callback = callback;
    }
}
