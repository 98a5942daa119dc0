/*
 * Every read first compares a stored day stamp with today's date, formatted as yyyyMMdd in the
 * device's default time zone, and treats a mismatch as no data. Every write refreshes that stamp
 * to today. Per-page counts are int entries under a shared key prefix, while readCount and
 * saveCount handle one named int. Writes end with storage.apply, and cleanUp is the only method
 * that removes entries.
 */
package com.meituan.metrics.cache.db;

import com.meituan.android.cipstorage.CipStorageDirs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the metrics cache's report counts of the day in its storage: the total under a key, and
 * one count per page under the prefix plus the page. Counts of other days are not read back.
 */
public final class CacheDbHelper {
    private static final String DAY_KEY = "metrics_day";

    private CacheDbHelper() {
    }

    private static String today() {
        // A fresh formatter on every call means no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static boolean isToday(CipStorageDirs storage) {
        return today().equals(storage.getString(DAY_KEY, null));
    }

    public static Map<String, Integer> readRecords(String prefix, CipStorageDirs storage, Map<String, Integer> into) {
        if (storage == null || !isToday(storage)) {
            return into;
        }
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            // Only Integer values under the prefix are copied, which skips the String day stamp.
            // The prefix is cut off so that into is keyed by page, e.g. with prefix "p_" the key
            // "p_home" becomes "home".
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof Integer) {
                into.put(entry.getKey().substring(prefix.length()), (Integer) entry.getValue());
            }
        }
        return into;
    }

    public static int readCount(String key, CipStorageDirs storage) {
        return storage == null || !isToday(storage) ? 0 : storage.getInt(key, 0);
    }

    public static void saveRecords(String prefix, Map<String, Integer> records, CipStorageDirs storage) {
        if (storage == null) {
            return;
        }
        // The stamp is written before the counts, in the same apply, so counts saved now are read
        // back as today's.
        storage.putString(DAY_KEY, today());
        for (Map.Entry<String, Integer> entry : records.entrySet()) {
            storage.putInt(prefix + entry.getKey(), entry.getValue());
        }
        storage.apply();
    }

    public static void saveCount(String key, int count, CipStorageDirs storage) {
        if (storage == null) {
            return;
        }
        storage.putString(DAY_KEY, today());
        storage.putInt(key, count);
        storage.apply();
    }

    /** Drops the counts of earlier days. */
    public static void cleanUp(CipStorageDirs storage) {
        // Storage with no stamp at all does not match today and is emptied as well.
        if (storage == null || isToday(storage)) {
            return;
        }
        // Every key is removed, not just those under one prefix, and the day stamp goes with them.
        for (String key : storage.getAll().keySet()) {
            storage.remove(key);
        }
    }
}
