/*
 * Callbacks for one sync category, delivered through SyncService's dispatch handler; each task run
 * reports onStart first, then onSuccess or onFailure.
 */
package com.zallerex.mobikeapp.sync;

public interface SyncListener {
    void onStart(SyncCategory category);
    void onSuccess(SyncCategory category);
    void onFailure(SyncCategory category);
}
