package com.meituan.android.cipstorage;

/**
 * Where a value of a storage lives: with the user's data, or with data that may be cleaned; FILES
 * is a storage's directory of plain files.
 */
public enum CipStorageType {
    USER_DATA("user"),
    CACHE_DATA("cache"),
    FILES("files");

    /** Where values without a type go. */
    public static final CipStorageType DEFAULT_MODE = USER_DATA;

    final String suffix;

    CipStorageType(String suffix) {
        this.suffix = suffix;
    }
}
