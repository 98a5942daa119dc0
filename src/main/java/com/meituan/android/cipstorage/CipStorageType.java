package com.meituan.android.cipstorage;

/**
 * Where a value of a storage lives: with the user's data, or with data that may be cleaned.
 */
public enum CipStorageType {
    USER_DATA("user"),
    CACHE_DATA("cache");

    final String suffix;

    CipStorageType(String suffix) {
        this.suffix = suffix;
    }
}
