/*
 * Wraps a storage channel named "sec_dfp_settings" with synchronized string and long writers and
 * plain readers. Null keys, and null string values, are ignored, and missing entries read back as
 * null or -1.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;

import com.meituan.android.cipstorage.CipsChannel;

public class DfpSettingsStore {
    protected Context context = null;
    private CipsChannel storage = null;

    protected DfpSettingsStore(Context context, String processName) {
        if (context != null) {
            this.context = context;
        }
        // Opened even when context is null; LocalDfpStore checks context itself before its reads
        // and writes.
        storage = CipsChannel.instance(context, "sec_dfp_settings", 2);
    }

    protected synchronized void putString(String key, String value) {
        if (storage != null && key != null && value != null) {
            storage.setString(key, value);
        }
    }

    protected synchronized void putLong(String key, Long value) {
        if (storage != null && key != null) {
            storage.setLong(key, value.longValue());
        }
    }

    protected String getString(String key) {
        if (storage != null && key != null) {
            return storage.getString(key, null);
        }
        return null;
    }

    protected long getLong(String key) {
        if (storage != null && key != null) {
            // -1 stands for "not stored", so a stored -1 cannot be told apart from a missing
            // entry.
            return storage.getLong(key, -1L);
        }
        return -1;
    }
}
