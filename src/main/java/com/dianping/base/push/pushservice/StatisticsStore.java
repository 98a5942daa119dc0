/*
 * Caches log entries as rows in the statistics table of a LogDbHelper database, where
 * PushLogReporter reads them back to resend. Each method is synchronized on the store, opens a
 * writable database, and closes it in finally. saveLog keeps the table bounded at 15 rows.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StatisticsStore {
    private static final String logTag = "l";
    private LogDbHelper dbHelper;

    public StatisticsStore(Context context) {
        this.dbHelper = new LogDbHelper(context);
    }

    /**
     * Returns the log column of each row in cursor order. On a database error, it returns whatever
     * was read before the error, which may be an empty list.
     */
    public synchronized ArrayList<String> getLogs() {
        ArrayList<String> logs = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // The query has no ORDER BY, so row order is whatever SQLite returns.
            cursor = db.rawQuery("SELECT * FROM statistics", null);
            while (cursor.moveToNext()) {
                logs.add(cursor.getString(cursor.getColumnIndex("log")));
            }
        } catch (Exception e) {
            PushLog.error(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return logs;
    }

    public synchronized void clearLogs() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM statistics", null);
            while (cursor.moveToNext()) {
                // Rows are deleted one at a time by id while the cursor walks the same result set.
                db.delete("statistics", "id = ?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("id")))});
            }
        } catch (Exception e) {
            PushLog.error(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized void saveLog(String log) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM statistics", null);
            // Drop the first stored entry once 15 entries are cached
            if (cursor.getCount() >= 15 && cursor.moveToFirst()) {
                // One row is removed per call. With 15 stored rows, the delete leaves 14 and the
                // insert brings the count back to 15. A table already holding 20 rows would only
                // shrink to 19 and then grow back to 20.
                db.delete("statistics", "id = ?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("id")))});
            }
            db.beginTransaction();
            // The VALUES list fills two columns: the id is left null for SQLite to assign, and the
            // log text goes in the second column.
            db.execSQL("INSERT INTO statistics VALUES(null, ?)", new Object[]{log});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PushLog.error(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    // If an error occurred before beginTransaction, this call throws and the empty
                    // catch swallows it. If setTransactionSuccessful was never reached, the insert
                    // is rolled back here.
                    db.endTransaction();
                } catch (Exception e) {
                }
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
