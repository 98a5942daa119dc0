/*
 * Scans /proc for directories whose names are all digits, treats each one as a pid and parses its
 * status file with read. A process that can't be parsed makes read return null.
 * getRunningAppProcesses then leaves that process out and goes on, so one bad entry never fails
 * the whole list.
 */
package com.meituan.android.common.dfingerprint.collection.models;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 /proc 读取运行中的进程（API 22、23 上 ActivityManager 只返回本应用的进程）。
 */
public class ProcessFetcher {

    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] dirs = new File("/proc").listFiles();
        // listFiles gives null when /proc can't be listed, and the result is then an empty list,
        // never null.
        if (dirs == null) {
            return processes;
        }
        for (File dir : dirs) {
            // Skips entries such as self or net, whose names aren't all digits.
            if (!dir.isDirectory() || !isNumber(dir.getName())) {
                continue;
            }
            AndroidAppProcess process = read(Integer.parseInt(dir.getName()), new File(dir, "status"));
            if (process != null) {
                processes.add(process);
            }
        }
        return processes;
    }

    /** The "Name:" and the first (real) id of the "Uid:" line; null when the file can't be read. */
    static AndroidAppProcess read(int pid, File status) {
        String name = null;
        int uid = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader(status))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Name:")) {
                    name = line.substring(5).trim();
                } else if (line.startsWith("Uid:")) {
                    // Example: "Uid:\t10123\t10123\t10123\t10123" splits into four ids and 10123
                    // is kept.
                    String[] ids = line.substring(4).trim().split("\\s+");
                    uid = Integer.parseInt(ids[0]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A file that vanished because its process exited, or a malformed uid, drops only this
            // process.
            return null;
        }
        // Without a Uid line the uid stays -1 and the process is dropped; a missing Name line
        // leaves the name null.
        return uid < 0 ? null : new AndroidAppProcess(pid, name, uid);
    }

    private static boolean isNumber(String text) {
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
