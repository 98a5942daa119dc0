/*
 * Reports the total and the free space of the data partition in bytes, each computed from StatFs
 * as a block count times the block size.
 */
package com.meituan.metrics.sys;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

class StorageInfo {

    static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = getBlockSize(stat);
        long totalBlocks = getBlockCount(stat);
        // The helpers return long, so the product is computed in 64 bits; for example, 1,000,000
        // blocks of 4096 bytes gives 4,096,000,000, which is beyond the int range.
        return totalBlocks * blockSize;
    }

    static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = getBlockSize(stat);
        long availableBlocks = getAvailableBlocks(stat);
        return availableBlocks * blockSize;
    }

    private static long getAvailableBlocks(StatFs stat) {
        // The long getters exist from API 18 on; older versions fall back to the int getters,
        // whose results are widened to long on return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong();
        }
        return stat.getAvailableBlocks();
    }

    private static long getBlockSize(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong();
        }
        return stat.getBlockSize();
    }

    private static long getBlockCount(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockCountLong();
        }
        return stat.getBlockCount();
    }

}
