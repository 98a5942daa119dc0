/*
 * A single callback that receives each Throwable the logger records.
 */
package com.meituan.android.common.utils.mtguard.MTGLog;

/**
 * Told of each error the guard's logger records.
 */
public interface ErrorHandler {
    void handle(Throwable e);
}
