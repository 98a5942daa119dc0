package com.meituan.android.cipstorage;

import java.io.File;

public interface SizeCalculator {

    /**
     * Default size comes from the file's cache info, whatever the storage mode.
     */
    public static final SizeCalculator DEFAULT = new SizeCalculator() {
        @Override
        public long calculateSize(StorageMode mode, File file) {
            return CacheInfo.of(file).getSize();
        }
    };

    long calculateSize(StorageMode mode, File file);

}
