/*
 * Reads device memory figures as strings of bytes: the heap limit from Runtime and the total RAM
 * from the first line of /proc/meminfo. Results are kept in static fields shared by every
 * instance. A value is queried again only while its cache is null or empty, so an "N/A" result
 * also stays cached.
 */
package com.meituan.metrics.sys;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

public class MemoryInfoReader {

    private static String cachedTotalMemory = null;
    private static String cachedMaxMemory = null;

    public String getMaxMemory(Context context) {
        if (TextUtils.isEmpty(cachedMaxMemory)) {
            cachedMaxMemory = queryMaxMemory(context);
        }
        return cachedMaxMemory;
    }

    public String getTotalMemory(Context context) {
        if (TextUtils.isEmpty(cachedTotalMemory)) {
            cachedTotalMemory = queryTotalMemory(context);
        }
        return cachedTotalMemory;
    }

    private String queryTotalMemory(Context context) {
        return readMemInfo(context);
    }

    private String queryMaxMemory(Context context) {
        return "" + Runtime.getRuntime().maxMemory();
    }

    public String readMemInfo(Context context) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String line = "";
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            line = bufferedReader.readLine();
            // Splitting on runs of whitespace turns "MemTotal:  3809036 kB" into ["MemTotal:",
            // "3809036", "kB"], so parts[1] is the number, here 3809036 * 1024 = 3900452864 bytes.
            String[] parts = line.split("\\s+");
            for (String part : parts) {
                Log.i(line, part + "\t");
            }
            if (TextUtils.isEmpty(parts[1])) {
                return "N/A";
            }
            // MemTotal is given in KB, convert to bytes
            BigDecimal memTotal = new BigDecimal(parts[1]).multiply(new BigDecimal(1024));
            bufferedReader.close();
            fileReader.close();
            return "" + memTotal.longValue();
        } catch (IOException e) {
            return "N/A";
        }
    }

}
