package com.meituan.android.cipstorage;

/**
 * How a storage keeps its values; each mode may have its own eviction rule.
 */
public enum StorageMode {
    SHARED_PREFERENCES,
    FILE
}
