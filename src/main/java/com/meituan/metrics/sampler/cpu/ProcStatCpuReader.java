/*
 * Computes this process's share of total CPU time from successive reads of /proc/stat and
 * /proc/self/stat, keeping the previous totals between calls, so the first call only sets a
 * baseline and returns 0. A stat file that cannot be opened throws FileNotFoundException to the
 * caller.
 */
package com.meituan.metrics.sampler.cpu;

import com.sankuai.common.utils.CloseUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 8.0 SDK 以下的情况直接使用 /proc/stat 读取 cpu 使用率
 */
class ProcStatCpuReader implements CpuReader {

    // 上一次采样到的数据
    private long lastTotal = 0;
    private long lastWork = 0;

    public ProcStatCpuReader() {
        lastTotal = 0;
        lastWork = 0;
    }

    @Override
    public double readCpuUsage() throws Throwable {
        BufferedReader readStat = null;
        BufferedReader readSelfStat = null;

        try {
            readStat = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String cpuLoad = readStat.readLine();
            if (cpuLoad != null) {
                readSelfStat = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/stat")), 1000);
                String appCpuLoad = readSelfStat.readLine();
                return computeUsage(cpuLoad, appCpuLoad);
            }
        } finally {
            CloseUtils.closeQuietly(readStat);
            CloseUtils.closeQuietly(readSelfStat);
        }

        // An empty /proc/stat yields -1, which the caller treats as failure.
        return -1;
    }

    private long computeUsage(String cpuLoad, String appCpuLoad) {
        // 系统 CPU 各项时间之和
        String[] stat = cpuLoad.split(" ");
        if (stat.length < 9) {
            return -1;
        }
        long newT;
        newT = Long.parseLong(stat[2]) +
                Long.parseLong(stat[3]) +
                Long.parseLong(stat[4]) +
                Long.parseLong(stat[5]) +
                Long.parseLong(stat[6]) +
                Long.parseLong(stat[7]) +
                Long.parseLong(stat[8]);

        // 本进程 CPU 时间之和
        String[] appStat = appCpuLoad.split(" ");
        if (appStat.length < 17) {
            return -1;
        }

        // Zero-based fields 13 to 16 are the process's utime, stime, cutime and cstime.
        long newAppW = Long.parseLong(appStat[13]) +
                Long.parseLong(appStat[14]) +
                Long.parseLong(appStat[15]) +
                Long.parseLong(appStat[16]);

        long value = 0;
        if (lastTotal != 0) {
            long dt = newT - lastTotal;
            if (dt > 0) {
                long dw = newAppW - lastWork;
                // Integer percent, truncated: totals rising by 400 ticks while the process rises
                // by 60 give 60*100/400 = 15.
                value = dw * 100 / dt;
            } else {
                value = -1;
            }
        } else {
            value = 0;
        }
        lastTotal = newT;
        lastWork = newAppW;
        return value;
    }

}
