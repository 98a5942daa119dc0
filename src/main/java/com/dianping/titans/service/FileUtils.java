/*
 * Deletes a file or a whole directory tree and reports how many bytes of file content were
 * actually removed.
 */
package com.dianping.titans.service;

import java.io.File;

public class FileUtils {

    /**
     * 递归删除文件或文件夹
     * @param self 如果为false, 只删除所有子文件不删除自身(对文件无意义)
     */
    public static long deleteRecursively(File rootFile, boolean self) {
        long sum = 0;

        // A null or missing path yields 0.
        if (rootFile != null && rootFile.exists()) {
            if (rootFile.isFile()) {
                long len = rootFile.length();
                boolean isDeleted = rootFile.delete();

                // Only lengths of files whose delete succeeds count, and directories add nothing.
                // Example: a folder with files of 10 and 20 bytes where the second delete fails
                // returns 10.
                if (isDeleted) {
                    sum += len;
                }
            } else { //文件夹
                File[] files = rootFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // self passes down unchanged, so with false every subfolder is kept too
                        // and only plain files go.
                        sum += deleteRecursively(file, self);
                    }
                }

                if (self) { //删除自身
                    rootFile.delete();
                }
            }
        }

        return sum;
    }


    public static long deleteFile(File file) {
        return deleteRecursively(file, true);
    }
}
