/*
 * Stores log records in a local SQLite table named log, inside the kitefly.db database, and reads
 * them back grouped for upload, keeping roughly 1000 rows at most. Each Log is turned into a row
 * by buildValues. When the cached count would pass the cap, the oldest rows by ascending id are
 * evicted first, and the insert then goes through one process-wide SqliteHelper whose methods all
 * synchronize on a single lock object. The row count lives in a static AtomicInteger that
 * getCounter loads lazily with a full count query; after that it is adjusted in memory on each
 * insert, eviction and delete instead of being re-read. Each operation acquires a DbSession first
 * and closes it in finally, and failures are logged and passed through reportError, which inserts
 * a crash Log built from the throwable back into the same table.
 */
package com.meituan.android.common.kitefly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.DbSession;
import com.meituan.android.common.kitefly.utils.DeviceInfo2;
import com.meituan.android.common.kitefly.utils.KiteLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class LogCacher {
    /**
     * Created once by getHelper and shared by every LogCacher, so all instances write through the
     * same SQLiteOpenHelper and the same lock.
     */
    private static volatile SqliteHelper helper = null;
    private final Context context;
    /**
     * Cached row count shared by all instances; null until the first getCounter call fills it from
     * the database.
     */
    static volatile AtomicInteger logCount = null;

    private static class SqliteHelper {
        private final SQLiteOpenHelper openHelper;
        /**
         * Zero-length array used only as a monitor, so every read, insert and delete on the
         * database is serialised within the process.
         */
        private final byte[] lock = new byte[0];

        SqliteHelper(Context context) {
            // Schema version 7; raising it makes onUpgrade run, which drops the table and loses
            // every cached log.
            openHelper = new SQLiteOpenHelper(context, "kitefly.db", null,
                    7) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTable(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                      int newVersion) {
                    // There is no migration: the old table is discarded and recreated empty,
                    // whatever oldVersion was.
                    dropTable(db);
                    onCreate(db);
                }

                private void createTable(SQLiteDatabase db) {
                    // time and id are read back as strings and parsed with Long.parseLong and
                    // Integer.parseInt in queryLogs, so time must stay a numeric string;
                    // buildValues writes it as log.ts plus an empty string.
                    String sql = "CREATE TABLE log("
                            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "type TEXT,"
                            + "time TEXT,"
                            + "uploaded TEXT,"
                            + "tags TEXT,"
                            + "sversion TEXT,"
                            + "oversion TEXT,"
                            + "aversion TEXT,"
                            + "token TEXT,"
                            + "status INTEGER,"
                            + "thread_id TEXT,"
                            + "thread_name TEXT,"
                            + "main_thread INTEGER,"
                            + "process_name TEXT,"
                            + "env TEXT,"
                            + "_value TEXT,"
                            + "network_type TEXT,"
                              + "category TEXT,"
                              + "details TEXT,"
                              + "raw TEXT"
                            + ")";
                    db.execSQL(sql);
                }

                private void dropTable(SQLiteDatabase db) {
                    String sql = "DROP TABLE IF EXISTS log";
                    db.execSQL(sql);
                }
            };
        }

        /**
         * Inserts all rows in one transaction and returns true only if every insert returned a row
         * id other than -1; an empty list gives true.
         */
        boolean insertBatch(List<ContentValues> contentValues) {
            synchronized (lock) {
                boolean result = false;
                SQLiteDatabase database = null;
                try {
                    database = openHelper.getWritableDatabase();
                    // Set to true before the loop so that the &= below can only clear it. One
                    // failed insert among three makes the result false, but because failed inserts
                    // do not throw, the transaction is still marked successful and the other two
                    // rows are committed.
                    result = true;
                    if (database != null) {
                        database.beginTransaction();
                        for (ContentValues contentValue : contentValues) {
                            result &= database.insert("log", null, contentValue) != -1;
                        }
                        database.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "SQLHelper insert batch", e);
                    result = false;
                } finally {
                    // On an exception inside the loop setTransactionSuccessful is never reached,
                    // so endTransaction rolls back every row of the batch.
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                }
                return result;
            }

        }

        /**
         * Single-row insert without an explicit transaction; SQLiteDatabase.insert returns -1 on
         * failure, which becomes false here.
         */
        boolean insert(ContentValues contentValue) {
            synchronized (lock) {
                boolean result = false;
                SQLiteDatabase database = null;
                try {
                    database = openHelper.getWritableDatabase();
                    if (database != null) {
                        long rid = database.insert("log", null, contentValue);
                        result = rid != -1;
                    }
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "SQLHelper insert", e);
                    result = false;
                }
                return result;
            }
        }

        /**
         * Returns an open cursor that the caller must close; null when the database is unavailable
         * or the query throws.
         */
        Cursor queryAll() {
            synchronized (lock) {
                try {
                    SQLiteDatabase database = openHelper.getReadableDatabase();
                    if (database == null) {
                        return null;
                    }

                    // The column order differs from the table order (category comes at index 9,
                    // _value at 15, env at 16), and queryLogs reads by these positions, so the two
                    // lists must change together.
                    String[] queryColumns = new String[]{"id", "type", "time", "uploaded", "tags", "sversion", "oversion", "aversion",
                            "token", "category", "status", "thread_id", "thread_name", "main_thread", "process_name", "_value", "env", "network_type", "details", "raw"};
                    return database.query("log", queryColumns, null, null, null, null, null,
                            null);
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "SQLHelper queryAll", e);
                    return null;
                }
            }

        }

        /**
         * Counts rows by fetching every id and taking the cursor size; returns -1 when the
         * database is null or the query fails.
         */
        int countRows() {
            synchronized (lock) {
                Cursor queryCursor = null;
                try {
                    SQLiteDatabase database = openHelper.getReadableDatabase();
                    if (database == null) {
                        return -1;
                    }
                    String[] queryColumns = new String[]{"id"};
                    queryCursor = database.query("log", queryColumns, null, null, null, null,
                            null, null);
                    return queryCursor.getCount();
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "SQLHelper queryCounts", e);
                    return -1;
                } finally {
                    if (queryCursor != null) {
                        try {
                            queryCursor.close();
                        } catch (Exception e) {
                            KiteLog.error("FLY_DEBUG", "SQLHelper queryCounts", e);
                        }
                    }
                }
            }

        }

        /**
         * Returns the number of rows deleted (0 when no row has that id) or -1 on an exception;
         * callers count only 1 as success.
         */
        int deleteById(String id) {
            synchronized (lock) {
                try {
                    SQLiteDatabase database = openHelper.getWritableDatabase();
                    return database.delete("log", "id = ?", new String[]{id});
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "SQLHelper deleteReportedData", e);
                    return -1;
                }
            }

        }

        /**
         * Evicts up to size rows in ascending id order. Because ids are AUTOINCREMENT, these are
         * the earliest inserted. The limit is passed as a string, for example size 5 becomes LIMIT
         * "5".
         */
        int deleteOldest(int size) {
            synchronized (lock) {
                int del = 0;
                Cursor c = null;
                try {
                    SQLiteDatabase database = openHelper.getWritableDatabase();
                    c = database.query("log", new String[]{"id"}, null, null, null, null, "id ASC",
                            size + "");
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                // Deletes one id at a time and counts only deletions that removed
                                // exactly one row, so the returned number is what the caller
                                // subtracts from its counter.
                                if (database.delete("log", "id=?", new String[]{c.getString(0)}) == 1) {
                                    del++;
                                }
                            }
                            while (c.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop, and the count of rows already deleted is still
                    // returned.
                    KiteLog.error("FLY_DEBUG", "SQLHelper timeLRU", e);
                } finally {
                    if (c != null) {
                        try {
                            c.close();
                        } catch (Throwable t) {
                            KiteLog.error("FLY_DEBUG", "SQLHelper timeLRU", t);
                        }
                    }
                }
                return del;
            }

        }

    }

    /**
     * Double-checked creation on the volatile field. The Context of the first caller is the one
     * kept; contexts passed later are ignored.
     */
    private static SqliteHelper getHelper(Context context) {
        if (helper == null) {
            synchronized (SqliteHelper.class) {
                if (helper == null) {
                    helper = new SqliteHelper(context);
                }
            }

        }
        return helper;
    }

    LogCacher(Context context) {
        this.context = context;
        // Every instance shares the single static helper. Its inner lock serialises SQLite access
        // within the process, and DbSession is taken around each operation.
        helper = getHelper(context);
    }

    private void reportError(Throwable e) {
        reportError(e, false);
    }

    /**
     * isSelf marks a log produced by error reporting itself. insertLog checks it so that a failure
     * while storing such a log does not report again and recurse.
     */
    private void reportError(Throwable e, boolean isSelf) {
        if (null == e) {
            return;
        }
        try {
            Log l = CrashLogHelper.buildCrashLog(e);
            l.isSelf = isSelf;
            insertLog(l);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads every cached row and groups the rows into lists that share identical report metadata;
     * the map key is built from that metadata.
     */
    Map<String, List<CachedLog>> queryLogs() {

        Map<String, List<CachedLog>> result = new HashMap<>();
        Cursor c = null;
        DbSession db = null;
        try {
            db = DbSession.acquire(context);
            c = helper.queryAll();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CachedLog log = new CachedLog();
                        // id and status are stored as INTEGER but read as strings and parsed. A
                        // value that cannot be parsed throws into the catch below, which leaves
                        // only the groups built so far in the returned map.
                        log.id = Integer.parseInt(c.getString(0));
                        log.type = c.getString(1);
                        log.time = Long.parseLong(c.getString(2));
                        log.uploaded = c.getString(3);
                        log.tags = c.getString(4);
                        log.sversion = c.getString(5);
                        log.oversion = c.getString(6);
                        log.aversion = c.getString(7);
                        log.token = c.getString(8);
                        log.category = c.getString(9);
                        log.status = Integer.parseInt(c.getString(10));
                        // Indices 11 and 12 (thread_id and thread_name) are selected but not
                        // copied into CachedLog.
                        log.mainThread = c.getInt(13);
                        log.processName = c.getString(14);
                        log.value = c.getString(15);
                        log.env = c.getString(16);
                        log.networkType = c.getString(17);
                        log.details = c.getString(18);
                        log.raw = c.getString(19);

                        // logs sharing the same report metadata are grouped under one key
                        String key = new StringBuilder(64).append("token").append(
                                "@")
                                .append(log.token).append("#").append(
                                        "category").append("@").append(
                                log.category).append("#")
                                .append("sversion").append("@").append(log.sversion)
                                .append("#").append(
                                        "oversion").append("@").append(
                                log.oversion).append("#")
                                .append("aversion").append("@").append(log.aversion)
                                .append("#").append(
                                        "networkType").append("@").append(
                                log.networkType).append("#")
                                .append("ismain").append("@").append(log.mainThread)
                                .append("#").append(
                                        "processname").append("@").append(
                                log.processName).append("#").append("env").append(
                                "@").append(log.env).append("#")
                                .append("type").append("@").append(log.type)
                                .toString();

                        // The key has the form
                        // token@abc#category@fe_log_report#sversion@...#type@default. A null field
                        // appends the text null, so rows with null and with the string "null" in
                        // the same field fall into one group.
                        List<CachedLog> lst = result.get(key);

                        if (lst == null) {
                            lst = new ArrayList<>();
                        }
                        lst.add(log);
                        result.put(key, lst);
                    } while (c.moveToNext());
                }
            }
        } catch (Throwable t) {
            // After an error the partially filled map is still returned, so callers may get fewer
            // logs than are stored.
            KiteLog.error("FLY_DEBUG", "cacher queryLogs", t);
            reportError(t);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "cacher queryLogs", e);
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable t) {
                    KiteLog.error("FLY_DEBUG", "cacher queryLogs", t);
                    reportError(t);
                }
            }
        }
        return result;
    }

    /**
     * Maps a Log to a row of the log table. Every new row is written with uploaded set to "0".
     * Returns null if anything throws, and both insert paths skip a null result.
     */
    private ContentValues buildValues(Log log) {
        try {
            ContentValues values = new ContentValues();
            // An empty tag is stored as "default"; the same fallback is used again below when
            // looking up the DebugFlags token.
            values.put("type", TextUtils.isEmpty(log.tag) ? "default" : log.tag);
            values.put("uploaded", "0");
            values.put("time", log.ts + "");
            // The option JSON becomes the tags column, with the message text added under the key
            // "log" when it is non-empty.
            JSONObject option = new JSONObject(log.option);
            if (!TextUtils.isEmpty(log.log)) {
                option.put("log", log.log);
            }
            values.put("tags", option.toString());
            values.put("sversion", "2.1.65");
            values.put("oversion", Build.VERSION.RELEASE);
            values.put("aversion", DeviceInfo2.getVersionName(context));
            String reportChannel = log.reportChannel;
              // Logs without a report channel are filed under the category fe_log_report.
              values.put("category", TextUtils.isEmpty(reportChannel) ? "fe_log_report" : reportChannel);

            String tag = TextUtils.isEmpty(log.tag) ? "default" : log.tag;
            String flag = DebugFlags.tokenMap.get(tag);
            flag = TextUtils.isEmpty(flag) ? "" : flag;
            // Token precedence is log.token if non-empty, then the device token, then the
            // DebugFlags entry for the tag, then an empty string. For example, an empty log.token
            // with an empty device token and a mapped flag stores that flag.
            String token = DeviceInfo2.getToken(context);
            if (!TextUtils.isEmpty(log.token)) {
                token = log.token;
            }
            values.put("token", TextUtils.isEmpty(token) ? flag : token);

            values.put("status", log.status);
            values.put("thread_id", log.threadId);
            values.put("thread_name", log.threadName);
            values.put("process_name", DeviceInfo2.getProcessName(context));
            values.put("main_thread", log.isMainThread ? 1 : 0);
            // Stored as a decimal string of longValue, so any fractional part is dropped (a Double
            // 3.7 becomes "3"); an absent value is stored as "nil".
            if (log.value != null) {
                values.put("_value", log.value.longValue() + "");
            } else {
                values.put("_value", "nil");
            }
            values.put("network_type", DeviceInfo2.getNetworkType(context));
            values.put("details", log.details);
            values.put("raw", log.raw);
            // An empty env map is stored as an empty string rather than "{}".
            if (log.envMaps.size() == 0) {
                values.put("env", "");
            } else {
                JSONObject obj = new JSONObject(log.envMaps);
                values.put("env", obj.toString());
            }
            return values;
        } catch (Throwable t) {
            // Only printed here and not sent to reportError.
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized on this instance, so only batch inserts through the same LogCacher object are
     * serialised with each other.
     */
    synchronized boolean insertLogs(List<Log> logs) {
        if (logs == null) {
            return false;
        }

        int need = logs.size();
        DbSession database = null;
        int left;
        try {
            database = DbSession.acquire(context);
            int size = getCounter().get();
            // With 1000 as the cap, a count of 995 and a batch of 10 give left = 5, so the 5
            // oldest rows are evicted. The count drops to 990 and becomes 1000 after a successful
            // insert.
            left = 1000 - size;
            //如果满了，删除超出的部分
            if (left < need) {
                int del = helper.deleteOldest(need - left);
                size -= del;
                // The counter is lowered by the number of rows actually deleted, which may be
                // fewer than requested.
                getCounter().set(size);
            }
            List<ContentValues> values = new CopyOnWriteArrayList<>();
            for (Log log : logs) {
                ContentValues v = buildValues(log);
                if (v != null) {
                    values.add(v);
                }
            }

            boolean result = helper.insertBatch(values);
            if (result) {
                // Counts every Log in the batch, including any whose buildValues returned null and
                // were not inserted.
                getCounter().set(size + need);
            }
            return result;
        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "cacher inserLog", t);
            reportError(t);
        } finally {
            if (database != null) {
                try {
                    database.close();
                } catch (Throwable t) {
                    KiteLog.error("FLY_DEBUG", "cacher inserLog", t);
                    reportError(t);
                }
            }
        }
        return false;
    }

    boolean insertLog(Log log) {
        if (log == null) {
            return false;
        }
        boolean result = false;
        DbSession database = null;
        try {
            database = DbSession.acquire(context);
            int size = getCounter().get();
            int left = 1000 - size;
            // The single-row form of the same cap check: at 1000 rows one row is evicted, and a
            // counter that reads 1003 would request 4.
            if (left < 1) {
                int del = helper.deleteOldest(1 - left);
                size -= del;
                getCounter().set(size);
            }
            ContentValues values = buildValues(log);
            if (values != null) {
                result = helper.insert(values);
                if (result) {
                    // Incremented only after a confirmed insert, which keeps the counter in step
                    // with the table.
                    getCounter().incrementAndGet();
                }
            }
        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "cacher inserLog", t);
            // Error reports are themselves inserted through insertLog with isSelf set to true, so
            // a failure on such a log is only logged.
            if (!log.isSelf) {
                reportError(t, true);
            }
        } finally {
            if (database != null) {
                try {
                    database.close();
                } catch (Throwable t) {
                    KiteLog.error("FLY_DEBUG", "cacher inserLog", t);
                    if (!log.isSelf) {
                        reportError(t, true);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes one uploaded row by id and decrements the shared counter only when exactly one row
     * was deleted.
     */
    boolean deleteUploadedLog(String id) {
        boolean result = false;
        DbSession database = null;
        try {
            database = DbSession.acquire(context);
            int del = helper.deleteById(id);
            result = del == 1;
            if (result) {
                getCounter().decrementAndGet();
            }
        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "cacher deleteUploadedLog", t);
            reportError(t);
        } finally {
            if (database != null) {
                try {
                    database.close();
                } catch (Throwable t) {
                    KiteLog.error("FLY_DEBUG", "cacher deleteUploadedLog", t);
                    reportError(t);
                }
            }
        }
        return result;
    }

    /**
     * Returns the helper's row count, which is -1 when the helper fails internally. If DbSession
     * or the call throws here, it returns 0.
     */
    private int queryCount() {
        DbSession database = null;

        try {
            database = DbSession.acquire(context);
            return helper.countRows();
        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "cacher queryCounts", e);
            reportError(e);
        } finally {
            if (database != null) {
                try {
                    database.close();
                } catch (Throwable t) {
                    KiteLog.error("FLY_DEBUG", "cacher queryCounts", t);
                    reportError(t);
                }
            }
        }
        return 0;
    }

    /**
     * Loads the count lazily from the database on first use. The check is not synchronized, so
     * concurrent first calls may each run queryCount, and the last one to assign wins.
     */
    AtomicInteger getCounter() {
        if (logCount == null) {
            logCount = new AtomicInteger(queryCount());
        }
        return logCount;
    }

}
