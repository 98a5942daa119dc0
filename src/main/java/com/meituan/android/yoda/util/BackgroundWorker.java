package com.meituan.android.yoda.util;

/**
 * Work that a runnable hands to a background thread.
 */
interface BackgroundWorker {

    void runTask();
}
