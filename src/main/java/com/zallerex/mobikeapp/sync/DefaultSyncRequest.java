/*
 * SyncRequest that is always allowed, with no minimum interval, no URL and no parameters; because
 * its flags are 0, trigger-based sync in SyncService never selects it, so its category is only
 * synced through startSync.
 */
package com.zallerex.mobikeapp.sync;

import java.util.Map;

public class DefaultSyncRequest implements SyncRequest {
    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public long getMinIntervalMs() {
        return 0;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
