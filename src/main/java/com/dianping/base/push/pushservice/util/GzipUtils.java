/*
 * Compresses one file into a gzip file at another path in 1 KB chunks, reporting success as a
 * boolean instead of throwing.
 */
package com.dianping.base.push.pushservice.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     * 压缩GZip
     *
     * @param srcPath  要压缩的文件路径
     * @param destPath 压缩后保存的路径
     * @return 是否压缩成功
     */
    public static boolean gzipFile(String srcPath, String destPath) {
        FileInputStream is = null;
        GZIPOutputStream os = null;
        try {
            is = new FileInputStream(srcPath);
            if (is != null) {
                //开始压缩
                os = new GZIPOutputStream(
                        new FileOutputStream(destPath));
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, and the loop stops on any non-positive count.
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
                is.close();
                // finish writes the gzip trailer. true is returned only after the whole source has
                // been written and the stream finished and closed.
                os.finish();
                os.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
