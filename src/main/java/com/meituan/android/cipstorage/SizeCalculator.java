package com.meituan.android.cipstorage;

import java.io.File;

public interface SizeCalculator {

    /**
     * Default size comes from the MMKV helper for the file, whatever the storage mode.
     */
    public static final SizeCalculator DEFAULT = new SizeCalculator() {
        @Override
        public long calculateSize(StorageMode mode, File file) {
            return MMKV.a(file).b();
        }
    };

    long calculateSize(StorageMode mode, File file);

}
