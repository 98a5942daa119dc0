/*
 * Cache holder for USER_PAYMENT_I18N stored in its own preference file; because loadCache always
 * returns null, a fetch for this category never saves anything and ends as bad data.
 */
package com.zallerex.mobikeapp.sync;

public class UserProfileSyncCache extends BaseSyncCache {
    @Override
    protected String getPrefName() {
        return String.format("sync_pref_%s", "user_profile");
    }

    @Override
    public SyncSerializable loadCache(String string) {
        return null;
    }
}
