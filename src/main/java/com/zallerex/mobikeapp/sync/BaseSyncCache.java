/*
 * Persists per-user sync results in a named preference file. Every key is a prefix joined to the
 * user id. saveCache writes the time, trigger type and serialized JSON in one apply. lastSyncTime
 * keeps the time in memory for the last user it served, and loadSyncable reads the stored JSON
 * back through the subclass's loadCache. Subclasses choose the file by overriding getPrefName,
 * which the constructor calls.
 */
package com.zallerex.mobikeapp.sync;

import android.content.Context;
import android.text.TextUtils;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.model.utils.NamedPreferences;

public abstract class BaseSyncCache implements SyncCacheHolder {
    private static final String LAST_SYNC_TIME_PREFS_KEY = "last_sync_time_";
    private static final String LAST_SYNC_TYPE_PREFS_KEY = "last_trigger_type_";
    private static final String CALLER_SYNCBLE_KEY = "syncable_";

    protected long cachedSyncTime = 0;
    protected int cachedTriggerType = 0;
    private String cachedUserId;
    protected NamedPreferences prefs;

    protected SyncSerializable defaultSyncable() { return null; }
    @Override
    public long lastSyncTime(String userId) {
        // The cached time is tied to the userId it was read or saved for.
        if (cachedSyncTime <= 0 || !TextUtils.equals(cachedUserId, userId)) {
            // Reads again when nothing is cached or the user changed; a stored 0 (never synced)
            // keeps the cache at 0, so every call for that user reads the preferences.
            cachedSyncTime = prefs.getLong(key(LAST_SYNC_TIME_PREFS_KEY, userId), 0);
            cachedUserId = userId;
        }
        return cachedSyncTime;
    }

    protected String key(String key, String userId) {
        // The prefixes already end in an underscore, so key("last_sync_time_", "42") gives
        // "last_sync_time__42".
        return String.format("%s_%s", key, userId);
    }

    protected String getPrefName() {
        return String.format("sync_pref_%s", "common");
    }

    public BaseSyncCache() {
        // getPrefName is overridable and runs here before any subclass fields are set, so an
        // override must not depend on them.
        prefs = new NamedPreferences(getPrefName(), AppContext.getContext(), Context.MODE_PRIVATE);
    }
    @Override
    public void saveCache(String userId, long syncTime, int syncTriggerType, SyncSerializable syncable) {
        cachedSyncTime = syncTime;
        cachedUserId = userId;
        cachedTriggerType = syncTriggerType;
        // syncable must be non-null, since it is dereferenced before anything is written.
        String jsonString = syncable.syncSerilizedJSONString();
        prefs.putLong(key(LAST_SYNC_TIME_PREFS_KEY, userId), syncTime)
            .putInt(key(LAST_SYNC_TYPE_PREFS_KEY, userId), syncTriggerType)
            .putString(key(CALLER_SYNCBLE_KEY, userId), jsonString).apply();
    }
    public SyncSerializable loadSyncable(String userId) {
        String string = prefs.getString(key(CALLER_SYNCBLE_KEY, userId), "");
        // A missing or empty entry yields defaultSyncable, which is null unless a subclass
        // overrides it.
        if (TextUtils.isEmpty(string)) { return defaultSyncable(); }
        return loadCache(string);
    }
}
