/*
 * Deletes a file or a whole directory tree and returns the summed length() of every entry it
 * visited.
 */
package com.meituan.android.cipstorage;

import java.io.File;

class FileUtils {
    static void deletePath(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    static long deleteRecursively(File file) {
        if (file != null && file.exists()) {
            long size = file.length();
            if (file.isFile()) {
                file.delete();
                return size;
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File item : files) {
                        size += deleteRecursively(item);
                    }
                }
                // The directory is removed last, after its children, because File.delete only
                // succeeds on an empty directory.
                file.delete();
            }
            return size;
        }
        return 0;
    }
}
