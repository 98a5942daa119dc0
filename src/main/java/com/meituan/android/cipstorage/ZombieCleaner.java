/*
 * A cleanup task, run only when the config's async flag is set, that recursively deletes every
 * non-empty path in the config's white list. It then reports the total bytes deleted under
 * "zombie", with a per-path breakdown.
 */
package com.meituan.android.cipstorage;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ZombieCleaner extends StorageCleaner.CleanupTask {
    @Override // StorageCleaner.CleanupTask
    boolean accepts(StorageConfig config) {
        return config.isAsyncEnabled();
    }

    @Override // StorageCleaner.CleanupTask
    void run(StorageConfig config) {
        List<String> whiteList = config.getWhiteList();
        if (whiteList == null || whiteList.isEmpty()) {
            return;
        }
        // ArrayMap is used from KITKAT on, and older devices fall back to HashMap.
        Map<String, Long> details = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new ArrayMap<>() : new HashMap<>();
        long size = 0;
        for (String path : whiteList) {
            if (!TextUtils.isEmpty(path)) {
                long deleted = FileUtils.deleteRecursively(new File(path));
                // Paths whose deletion returned zero or less are left out of both the breakdown
                // and the total.
                if (deleted > 0) {
                    details.put(path, Long.valueOf(deleted));
                    size += deleted;
                }
            }
        }
        // Sent even when nothing was deleted, with size 0 and empty details.
        CipsRuntime.report("zombie", size, details);
    }

    @Override // StorageCleaner.CleanupTask
    String getName() {
        return "clean.zombie";
    }
}
