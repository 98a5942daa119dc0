/*
 * Opens one SQLite message-history database per saltID and keeps it at schema version 3.
 * getInstance caches a manager per saltID. Each manager builds a MessageDbHelper, whose onCreate
 * makes the YI_MSG table with a column per message type, and then runs the helper's column
 * migration against the stored version. Each migration step checks for its column before adding
 * it, so running it on a table that already has the column does nothing.
 */
package com.synovia.yiconnect.im.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YILogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 历史消息操作类
 */
public class MessageDbManager {

    /**
     * Schema version passed to SQLiteOpenHelper and the target of the migration run in the
     * constructor.
     */
    static final int DB_VERSION = 3;

    /**
     * Cache keyed by saltID; each key maps to one manager and its open helper.
     */
    private static ConcurrentHashMap<String, MessageDbManager> INSTANCES = new ConcurrentHashMap<>();

    protected MessageDbHelper helper;

    private String dbName;

    private MessageDbManager(Context context, String saltID) {
        helper = new MessageDbHelper(context, saltID);
        // The migration runs against the version stored in the file, and the branches in onUpgrade
        // only fire for a stored 1 or 2; a new file made by onCreate already has every column.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getWritableDatabase().getVersion(), DB_VERSION);
        dbName = saltID;
    }

    /**
     * A synchronized check-then-create; putIfAbsent also keeps any manager already stored, so
     * callers with the same saltID share one instance.
     */
    public static synchronized MessageDbManager getInstance(String saltID) {
        MessageDbManager instance = INSTANCES.get(saltID);
        if (instance != null) {
            return instance;
        }
        instance = new MessageDbManager(YIConfig.applicationContext, saltID);
        MessageDbManager old = INSTANCES.putIfAbsent(saltID, instance);
        if (old != null) {
            instance = old;
        }
        return instance;
    }

    static class MessageDbHelper extends SQLiteOpenHelper {

        /**
         * messageId is UNIQUE, so the table holds at most one row per message id; each message
         * type keeps its payload in its own varbinary column.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "
                + "YI_MSG (_ID integer PRIMARY KEY autoincrement,"
                + "messageId text UNIQUE ,"
                + "identity text ,"
                + "serviceId text ,"
                + "sessionId text ,"
                + "userId text ,"
                + "messageDate text ,"
                + "unReadMsg text ,"
                + "messageType text ,"
                + "sendStatus text ,"
                + "YIImTextMessage varbinary ,"
                + "YIImImageMessage varbinary ,"
                + "YIImVideoMessage varbinary ,"
                + "YIImLocationMessage varbinary ,"
                + "YIImFileMessage varbinary);";

        public MessageDbHelper(Context context, String saltID) {
            super(context, getDbPath(saltID), null,
                    MessageDbManager.DB_VERSION);
            YILogger.errorUnless("创建数据库!", SdkConstants.logEnabled);
        }

        private static String getDbPath(String saltID) {
            // The file name is the fixed prefix followed by saltID, so saltID "a1" gives
            // com.synovia.yiconnect.im.manager.a1.
            return "com.synovia.yiconnect.im.manager." + saltID;
        }

        private static String alterAddColumnSql(String tableName, String colName,
                                                String colType) {
            return String.format(
                    "ALTER TABLE %s ADD COLUMN %s %s;",
                    tableName, colName, colType);
        }

        /**
         * 增加视频字段
         */
        private void addVideoColumn(SQLiteDatabase db) {
            try {
                if (!columnExists(db, "YI_MSG", "YIImVideoMessage")) {
                    db.execSQL(alterAddColumnSql("YI_MSG",
                            "YIImVideoMessage", " VARBINARY "));
                    YILogger.errorUnless("数据库升级成功到2!", SdkConstants.logEnabled);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Queries every row and reads the column index from the cursor header; any exception, such
         * as a missing table, leaves the result false.
         */
        private static boolean columnExists(SQLiteDatabase db, String tableName, String colName) {
            boolean exists = false;
            try {
                Cursor cursor = db.query(tableName, null, null, null, null, null, null);
                if (cursor.getColumnIndex(colName) != -1) exists = true;
            } catch (Exception e) {
            }

            return exists;
        }


        private void addLocationColumn(SQLiteDatabase db) {
            try {
                if (!columnExists(db, "YI_MSG", "YIImLocationMessage")) {
                    db.execSQL(alterAddColumnSql("YI_MSG",
                            "YIImLocationMessage", " VARBINARY "));
                    YILogger.errorUnless("数据库升级成功到3!", SdkConstants.logEnabled);
                }
            } catch (Exception e) {
            }
        }



        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Steps run in sequence: a stored 1 adds the video column, is raised to 2 and falls
            // into the location step; a stored 2 only adds the location column; 3 or more does
            // nothing.
            if (oldVersion == 1) {
                YILogger.errorUnless("升级数据库到2!", SdkConstants.logEnabled);
                addVideoColumn(db);
                oldVersion++;
            }
            if (oldVersion == 2) {
                YILogger.errorUnless("升级数据库到3!", SdkConstants.logEnabled);
                addLocationColumn(db);
            }

        }
    }
}
