/*
 * Reports process counts: open file descriptors, as the number of entries listed under
 * /proc/<pid>/fd (0 when that directory cannot be listed), and live threads, as the size of
 * Thread.getAllStackTraces().
 */
package com.meituan.crashreporter.util;

import java.io.File;

/**
 * 运行时环境状态
 */
public final class SystemStats {

    /**
     * 获取当前文件描述符个数
     *
     * @return 文件描述符个数
     */
    public static int getOpenFdCount() {
        File procFdDir = new File("/proc/" + android.os.Process.myPid() + "/fd");
        if (procFdDir == null) {
            return 0;
        }
        File[] children = procFdDir.listFiles();
        if (children != null) {
            return children.length;
        } else {
            return 0;
        }
    }

    /**
     * 获取线程数
     */
    public static int getThreadCount() {
        return Thread.getAllStackTraces().size();
    }

}
