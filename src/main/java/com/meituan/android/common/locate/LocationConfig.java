/*
 * String key-value settings for a loader, read by LocationLoaderFactory implementations.
 */
package com.meituan.android.common.locate;

/**
 * String settings of a location loader (for example "deliverInterval"); a key never set reads as
 * null.
 */
public interface LocationConfig {
    void setValue(String key, String value);

    String getValue(String key);
}
