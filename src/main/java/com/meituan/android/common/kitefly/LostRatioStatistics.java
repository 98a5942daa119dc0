/*
 * Counts log entries for whitelisted businesses in two SQLite tables: triggerCount gets a row when
 * recordTrigger sees a log, and reportCount gets a row for each entry in a payload passed to
 * reportLogs. The whitelist comes from the remote config key babel_statistics. It is read the
 * first time a record call finds no config, and the listener registered in the constructor
 * replaces it afterwards. reportAll reads each table, packs the rows into babel_loss_rate JSON
 * payloads of up to 100 entries, uploads each payload through LogUploader, and deletes a payload's
 * rows only once that upload reports success. Every database call runs between DbSession.acquire
 * and a release in finally.
 */
package com.meituan.android.common.kitefly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.horn.HornListener;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.kitefly.utils.DbSession;
import com.meituan.android.common.kitefly.utils.DeviceInfo2;
import com.meituan.android.common.kitefly.utils.KiteLog;
import com.meituan.uuid.GetUUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LostRatioStatistics {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile LostRatioStatistics instance;
    private final Context context;
    private final LogStore logStore;
    private final LogUploader uploadState;
    /**
     * Stays null until updateConfig parses a non-empty command. Each parse replaces the whole
     * object rather than changing it. It is written from the listener and from the record paths
     * without a lock.
     */
    private SwitchConfig config;

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    static LostRatioStatistics getInstance(Context context) {
        if (instance == null) {
            synchronized (LostRatioStatistics.class) {
                if (instance == null) {
                    instance = new LostRatioStatistics(context);
                }
            }
        }
        return instance;
    }

    private LostRatioStatistics(Context context) {
        this.context = context;
        logStore = new LogStore(context);
        uploadState = new LogUploader(this.context, null);
        // Disabled notifications keep the previous config. A parse error is caught, so a bad
        // payload also leaves the previous config in place.
        HornManager.register("babel_statistics", new HornListener() {
            @Override
            public void onChanged(boolean enabled, String data) {
                if (!enabled) {
                    return;
                }
                try {
                    updateConfig(data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The table name doubles as the command. triggerCount rows are uploaded before reportCount
     * rows.
     */
    void reportAll() {
        uploadLogs("triggerCount");
        uploadLogs("reportCount");
    }

    private void uploadLogs(String command) {
        List<LogRecord> records = queryLogs(command);
        Map<String, List<LogRecord>> uploadMap = buildUploadBatches(context, records);
        for (Map.Entry<String, List<LogRecord>> entry : uploadMap.entrySet()) {
            // The map key is the payload's JSON text, and that text is what gets uploaded.
            ReportStatus reportStatus = uploadState.uploadLog(entry.getKey());
            // A null status or reported == false keeps the rows, so the next reportAll sends them
            // again.
            if (reportStatus != null && reportStatus.reported) {
                for (LogRecord record : entry.getValue()) {
                    // rowId is turned back into text for the "id = ?" binding in deleteById.
                    deleteLog(command, String.valueOf(record.rowId));
                }
            }
        }
    }

    /**
     * Returns true only when exactly one row was removed: 0 if the row was already gone, -1 if
     * deleteById hit an exception.
     */
    private boolean deleteLog(String mode, String id) {
        boolean result = false;
        DbSession session = null;
        try {
            session = DbSession.acquire(context);
            result = logStore.deleteById(mode, id) == 1;
        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "LostRatioStatistics deleteUploadedLog", e);
        } finally {
            try {
                if (session != null) {
                    session.release();
                }
            } catch (Throwable e) {
                KiteLog.error("FLY_DEBUG", "LostRatioStatistics deleteUploadedLog", e);
            }
        }
        return result;

    }

    /**
     * Returns an empty map when records is null or anything throws. Each value is the slice of
     * records that went into its key's payload.
     */
    private Map<String, List<LogRecord>> buildUploadBatches(Context context, List<LogRecord> records) {
        try {
            final int SPACE_COUNT = 100;
            Map<String, List<LogRecord>> cache = new HashMap<>();
            if (records != null) {
                // One root object is reused for every batch. Its "logs" field is overwritten on
                // each pass, and each batch keeps its own logs because content.toString() captures
                // the text before the next pass.
                JSONObject root = new JSONObject();
                root.put("category", "met_babel_loss_rate");
                root.put("category_type", "fe_perf");
                JSONObject envInfo = new JSONObject();
                envInfo.put("os", "Android");
                envInfo.put("osVersion", Build.VERSION.RELEASE);
                envInfo.put("sdkVersion", "2.1.65");
                envInfo.put("processName", DeviceInfo2.getProcessName(context));
                envInfo.put("appVersion", DeviceInfo2.getVersionName(context));
                envInfo.put("deviceProvider", Build.MANUFACTURER);
                envInfo.put("app", DeviceInfo2.getPackageName(context));
                envInfo.put("deviceType", Build.MODEL);
                envInfo.put("mccmnc", DeviceInfo2.getSimOperator(context));
                // Falls back to the UUID when LogGrouper has no device id, and to "" if both are
                // empty.
                String deviceId = LogGrouper.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = GetUUID.getInstance().getUUID(context);
                }
                envInfo.put("deviceId", TextUtils.isEmpty(deviceId) ? "" : deviceId);
                envInfo.put("reportVersion", DeviceInfo2.getVersionName(context));
                envInfo.put("reportNetworkType", DeviceInfo2.getNetworkType(context));
                root.put("env", envInfo);

                // Each payload carries at most SPACE_COUNT records, keyed by its JSON text
                int totalCount = records.size();
                // Example: 250 records give three batches, [0,100), [100,200) and [200,250).
                for (int startIndex = 0; startIndex < totalCount; startIndex += SPACE_COUNT) {
                    JSONArray content = new JSONArray();
                    JSONArray logs = new JSONArray();
                    // Clamps the last batch at totalCount so subList and get never run past the
                    // end of the list.
                    int endIndex = startIndex + SPACE_COUNT > totalCount ? totalCount : startIndex + SPACE_COUNT;
                    for (int i = startIndex; i < endIndex; i++) {
                        LogRecord record = records.get(i);
                        JSONObject jsonLog = new JSONObject();
                        JSONObject tags = new JSONObject();
                        // Status "0" maps to realtime; any other value, null included, maps to
                        // standard.
                        String status = "0".equals(record.status) ? "realtime" : "standard";
                        tags.put("status", status);
                        tags.put("business", record.business);
                        tags.put("deviceId", record.deviceId);
                        tags.put("version", record.version);
                        tags.put("ts", record.ts);
                        // mode is "1" for triggerCount rows and "2" for reportCount rows, as set
                        // in queryLogs.
                        tags.put("mode", record.mode);
                        jsonLog.put("tags", tags);
                        jsonLog.put("type", "babel_loss_rate");
                        jsonLog.put("ts", record.ts);
                        logs.put(jsonLog);
                    }
                    root.put("logs", logs);
                    content.put(root);
                    KiteLog.debug("FLY_DEBUG", "populate cache log" + content);
                    // subList is a view on records over the same range as the inner loop, so
                    // deleting by its rowIds removes exactly the uploaded rows.
                    cache.put(content.toString(), records.subList(startIndex, startIndex + SPACE_COUNT > totalCount ? totalCount : startIndex + SPACE_COUNT));
                }
            }
            return cache;
        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "LostRatioStatistics populateCacheLog", e);
        }
        return new HashMap<>();
    }

    /**
     * If a row fails partway through, the exception ends the loop, and the rows already read are
     * still returned.
     */
    private List<LogRecord> queryLogs(String command) {
        List<LogRecord> list = new ArrayList<>();
        DbSession session = null;
        Cursor cursor = null;
        try {
            session = DbSession.acquire(context);
            cursor = logStore.queryAll(command);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LogRecord record = new LogRecord();
                    // The indices follow the projection order in queryAll (id, status, business,
                    // deviceId, ts, uploaded, version), so the two must change together.
                    record.rowId = Integer.parseInt(cursor.getString(0));
                    record.status = cursor.getString(1);
                    record.business = cursor.getString(2);
                    record.deviceId = cursor.getString(3);
                    record.ts = cursor.getString(4);
                    record.uploaded = cursor.getString(5);
                    record.version = cursor.getString(6);
                    record.mode = "triggerCount".equals(command) ? "1" : "2";
                    list.add(record);
                } while (cursor.moveToNext());
            }

        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "LostRatioStatistics queryLogs", e);
        } finally {
            // The cursor is closed before the session is released.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "LostRatioStatistics queryLogs", e);
                }
            }
            if (session != null) {
                try {
                    session.release();
                } catch (Throwable e) {
                    KiteLog.error("FLY_DEBUG", "LostRatioStatistics queryLogs", e);
                }
            }
        }
        return list;
    }

    /**
     * Wraps the SQLite database babel_statistics.db (schema version 1), which holds two tables of
     * the same shape. Each insert, query and delete holds the same lock.
     */
    private static class LogStore {
        private final SQLiteOpenHelper dbHelper;
        /**
         * A zero-length array serves only as the monitor object.
         */
        private final byte[] lock = new byte[0];

        LogStore(Context context) {
            dbHelper = new SQLiteOpenHelper(context, "babel_statistics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTable(db, "triggerCount");
                    createTable(db, "reportCount");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // An upgrade drops both tables and recreates them, which discards any rows not
                    // yet uploaded.
                    dropTables(db);
                    onCreate(db);
                }

                private void createTable(SQLiteDatabase db, String table) {
                    // The table name is concatenated into the SQL; this is only called with the
                    // two fixed table names.
                    String sql = "CREATE TABLE " + table + "(id INTEGER PRIMARY KEY AUTOINCREMENT,status TEXT,business TEXT,deviceId TEXT,ts TEXT,version TEXT,uploaded TEXT)";
                    db.execSQL(sql);
                }

                private void dropTables(SQLiteDatabase db) {
                    String sqlTriggerCount = "DROP TABLE IF EXISTS triggerCount";
                    String sqlReportCount = "DROP TABLE IF EXISTS reportCount";
                    db.execSQL(sqlTriggerCount);
                    db.execSQL(sqlReportCount);
                }
            };
        }

        /**
         * Success means insert returned a row id other than -1. Exceptions are logged and give
         * false.
         */
        boolean insertLog(ContentValues vals, String command) {
            boolean result = false;
            synchronized (lock) {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    if (db != null) {
                        long row = db.insert(command, null, vals);
                        if (row != -1) {
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "LostRatioStatistics SQLHelper insert", e);
                }
            }
            return result;
        }

        /**
         * The caller must close the returned cursor. The result is null when the database or the
         * query is unavailable. The lock covers only opening the query, not reading the rows.
         */
        Cursor queryAll(String command) {
            Cursor cursor = null;
            synchronized (lock) {
                try {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    if (db != null) {
                        cursor = db.query(command, new String[]{"id", "status", "business", "deviceId", "ts", "uploaded", "version"
                        }, null, null, null, null, null, null);
                    }
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "LostRatioStatistics SQLHelper queryAll", e);
                }
            }
            return cursor;
        }

        /**
         * Returns the number of rows deleted, or -1 after a logged exception.
         */
        int deleteById(String command, String id) {
            synchronized (lock) {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    return db.delete(command, "id = ?", new String[]{id});
                } catch (Exception e) {
                    KiteLog.error("FLY_DEBUG", "LostRatioStatistics SQLHelper deleteReportedData", e);
                }
                return -1;
            }
        }
    }

    /**
     * A null log or null tag is ignored.
     */
    void recordTrigger(Log log) {
        if (log == null || log.tag == null) {
            return;
        }
        DbSession session = null;
        try {
            // Loads the stored config if the listener has not delivered one yet. Nothing is
            // recorded until a non-empty config has been parsed, because the whitelist check needs
            // it.
            if (config == null) {
                String command = HornManager.getConfig("babel_statistics");
                updateConfig(command);
            }
            // Tags are matched with equals, so the match is exact and case-sensitive.
            if (!config.whiteList.contains(log.tag)) {
                return;
            }
            session = DbSession.acquire(context);
            // Null means building the row failed, and no row is inserted.
            ContentValues vals = buildTriggerValues(log);
            if (vals != null) {
                logStore.insertLog(vals, "triggerCount");
            }
        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "LostRatioStatistics inserLog", t);
        } finally {
            try {
                if (session != null) {
                    session.release();
                }
            } catch (Throwable t) {
                KiteLog.error("FLY_DEBUG", "LostRatioStatistics inserLog", t);
            }
        }
    }

    private ContentValues buildTriggerValues(Log log) {
        ContentValues vls = new ContentValues();
        try {
            // An empty tag is stored as "default".
            vls.put("business", TextUtils.isEmpty(log.tag) ? "default" : log.tag);
            vls.put("status", log.status);
            String deviceId = LogGrouper.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = GetUUID.getInstance().getUUID(context);
            }
            vls.put("deviceId", deviceId);
            // Stores the log's own timestamp as text.
            vls.put("ts", log.ts + "");
            // New rows start with uploaded "0"; nothing in this class changes it.
            vls.put("uploaded", "0");
            vls.put("version", "2.1.65");
        } catch (Throwable e) {
            e.printStackTrace();
            vls = null;
        }
        return vls;
    }

    /**
     * A null or empty command is ignored. Missing or mistyped "toggle" or "white" throws
     * JSONException and leaves config unchanged. Example: {"toggle":1,"white":["a","b"]} yields
     * toggle 1 and whiteList [a, b]. The object is fully built before the assignment, so readers
     * never see a half-filled list.
     */
    private void updateConfig(String command) throws JSONException {
        if (command == null || "".equals(command)) {
            return;
        }
        JSONObject json = new JSONObject(command);
        SwitchConfig cfg = new SwitchConfig();
        int toggle = json.getInt("toggle");
        cfg.toggle = toggle;
        JSONArray white = json.getJSONArray("white");
        if (white != null) {
            int count = white.length();
            for (int i = 0; i < count; i++) {
                String item = white.getString(i);
                cfg.whiteList.add(item);
            }
        }
        config = cfg;
    }

    /**
     * Only the first element of the payload array is read. Its env.sdkVersion becomes the row
     * version, and each log's type and tags.status become the business and status. A malformed
     * entry stops the loop, but rows already inserted stay.
     */
    void reportLogs(String logs) {
        try {
            JSONArray logArray = new JSONArray(logs);
            String sdkVersion = logArray.getJSONObject(0).getJSONObject("env").getString("sdkVersion");
            JSONArray observations = logArray.getJSONObject(0).getJSONArray("logs");
            for (int i = 0; i < observations.length(); i++) {
                JSONObject observation = observations.getJSONObject(i);
                String observationTag = observation.getJSONObject("tags").getString("status");
                recordReport(observation.getString("type"), observationTag, sdkVersion);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order as recordTrigger (config, whitelist, session, insert), but checks the
     * log type against the whitelist and writes to reportCount.
     */
    private void recordReport(String business, String status, String version) {
        DbSession session = null;
        try {
            if (config == null) {
                String hornCmd = HornManager.getConfig("babel_statistics");
                updateConfig(hornCmd);
            }
            if (!config.whiteList.contains(business)) {
                return;
            }
            session = DbSession.acquire(context);
            ContentValues vals = buildReportValues(business, status, version);
            if (vals != null) {
                logStore.insertLog(vals, "reportCount");
            }
        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "LostRatioStatistics report inserLog", t);
        } finally {
            try {
                if (session != null) {
                    session.release();
                }
            } catch (Throwable t) {
                KiteLog.error("FLY_DEBUG", "LostRatioStatistics report inserLog", t);
            }
        }

    }

    private ContentValues buildReportValues(String business, String status, String version) {
        ContentValues values = new ContentValues();
        try {
            values.put("business", business);
            values.put("status", status);
            String deviceId = LogGrouper.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = GetUUID.getInstance().getUUID(context);
            }
            values.put("deviceId", deviceId);
            // Uses the current time in milliseconds, so report rows carry the time of reporting,
            // not the log's own timestamp.
            values.put("ts", System.currentTimeMillis());
            values.put("uploaded", "0");
            values.put("version", version);
        } catch (Throwable e) {
            e.printStackTrace();
            values = null;
        }
        return values;
    }

    /**
     * In-memory copy of one table row. mode is not a stored column; queryLogs sets it from the
     * table name.
     */
    class LogRecord {
        int rowId;
        String status;
        String business;
        String deviceId;
        String version;
        String uploaded;
        String ts;
        String mode;
    }

    /**
     * Parsed remote config. whiteList holds the business names allowed to be counted.
     */
    class SwitchConfig {
        int toggle = 0;
        List<String> whiteList = new ArrayList<>();
    }
}
