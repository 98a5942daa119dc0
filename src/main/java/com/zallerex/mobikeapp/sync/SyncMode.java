package com.zallerex.mobikeapp.sync;

/**
 * 启动同步模式：主动加载、被动加载
 * mode definitions:
 * 1. AGGRESSIVE: client actively start sync request
 * 2. PASSIVE: client is in slave status, skipped by trigger sync.
 */
public enum SyncMode {
    /**
     * Skipped by startByTrigger; these run only through startSync.
     */
    PASSIVE,
    AGGRESSIVE,
}
