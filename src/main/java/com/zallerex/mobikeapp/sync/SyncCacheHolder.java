/*
 * Per-category storage used by SyncService: lastSyncTime gates the minimum interval, loadCache
 * parses a response body (null counts as bad data) and saveCache stores the parsed result.
 */
package com.zallerex.mobikeapp.sync;

public interface SyncCacheHolder {
    void saveCache(String userId, long syncTime, int syncTriggerType, SyncSerializable syncable);
    SyncSerializable loadCache(String string);
    long lastSyncTime(String userId);
}
