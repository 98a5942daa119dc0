/*
 * Turns a synced result into the JSON string that BaseSyncCache stores and later hands back to
 * loadCache.
 */
package com.zallerex.mobikeapp.sync;

public interface SyncSerializable {
    String syncSerilizedJSONString();
}
