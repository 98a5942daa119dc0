/*
 * Shares one writable SQLite database per process through a lazily created instance. It counts
 * opens, so the stored helper is asked for the database only when the count goes from 0 to 1, and
 * closeDatabase only lowers the count. A helper passed to getInstance replaces the stored one
 * whenever the two differ.
 */
package com.synovia.yiconnect.im.manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YILogger;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;

    private SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger(0);

    public static DatabaseManager getInstance(SQLiteOpenHelper fastDbHelper) {
        // equals is called on the argument, so passing a null helper throws here.
        if (!fastDbHelper.equals(helper)) {
            helper = fastDbHelper;
        }
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                // On failure the error is logged and the count still rises, so this call and later
                // ones return the earlier database, possibly null, until the count falls back to
                // 0.
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                YILogger.errorUnless(e, SdkConstants.logEnabled);
            }
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCount.decrementAndGet();
    }
}
