/*
 * Holds one process as an immutable record: its id, its reported name and its user id, all set at
 * construction.
 */
package com.meituan.android.common.dfingerprint.collection.models;

/**
 * 一个运行中的进程，读自 /proc/[pid]/status。
 */
public class AndroidAppProcess {
    public final int pid;
    public final String name;
    public final int uid;

    public AndroidAppProcess(int pid, String name, int uid) {
        this.pid = pid;
        this.name = name;
        this.uid = uid;
    }
}
