package com.meituan.metrics.sampler.cpu;

import com.sankuai.common.utils.CloseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStreamReader;

/**
 * 8.0 SDK 以上的情况使用 top 命令读取 cpu 使用率
 */
class TopCpuReader implements CpuReader {
    // Number of CPUs
    private int cpuCount = 1;

    public TopCpuReader() {
        // Counted once, since the count of online cores is assumed not to change while this object
        // lives.
        cpuCount = countCpuCores();
    }

    @Override
    public double readCpuUsage() throws Throwable {
        BufferedReader sr = null;
        try {
            // top reports this process's CPU share, which can exceed 100 because it counts across
            // all cores.
            Process process = Runtime.getRuntime().exec("top -n 1 -p " + android.os.Process.myPid());
            sr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = sr.readLine()) != null) {
                // Stops at the first line containing the pid text. A line that merely contains
                // those digits elsewhere would also match.
                if (line.contains(android.os.Process.myPid() + "")) {
                    break;
                }
            }
            if (line != null) {
                String[] strs = line.trim().split("\\s+");
                // Fewer than 12 columns means the line is not a process row.
                if (strs.length < 12)
                    return -1;
                // Column 8 is assumed to be the %CPU column of top's process row.
                double cpu = Double.parseDouble(strs[8]);
                // Divided by the core count so the value stays within 0 to 100. For example, 160
                // on 8 cores gives 20.
                return cpu / cpuCount;
            }
        } finally {
            CloseUtils.closeQuietly(sr);
        }
        return -1;
    }

    /**
     * 统计 CPU 核心数
     */
    private int countCpuCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed only by digits
                String name = pathname.getName();
                if (name.startsWith("cpu")) {
                    // Matches "cpu0", "cpu12" and also plain "cpu", but not names like "cpufreq".
                    for (int i = 3; i < name.length(); i++) {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        }

        // Get directory containing CPU info
        File dir = new File("/sys/devices/system/cpu/");
        // Filter to only list the devices we care about
        File[] files = dir.listFiles(new CpuFilter());
        if (files == null) {
            // A missing or unreadable directory falls back to 1 core, so the divisor is never 0.
            return 1;
        }
        int number = files.length;
        if (number == 0) {
            return 1;
        }
        return number;
    }
}
