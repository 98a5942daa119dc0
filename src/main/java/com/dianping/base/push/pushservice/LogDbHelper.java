/*
 * Opens dppush_statistics.db at version 1 and creates the statistics table the first time the
 * database is opened.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the push logs that wait to be sent: one table, statistics, of an id and the log.
 */
class LogDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "dppush_statistics.db";
    private static final int DB_VERSION = 1;

    LogDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, along with its unsent logs, and recreates it empty,
        // so stored rows do not survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS statistics");
        onCreate(db);
    }
}
