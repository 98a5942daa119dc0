package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/** 
 * DAO for table BaseBlob.
*/
public class BaseBlobDao extends AbstractDao<BaseBlob, String> {

    /**
     * Table name is mixed case, unlike most tables in this schema; SQLite matches names
     * case-insensitively.
     */
    public static final String TABLENAME = "BaseBlob";

    /**
     * Properties of entity BaseBlob.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set makes this string the entity key, matching the
         * String type parameter.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is TEXT PRIMARY KEY NOT NULL, so inserting a null key fails and a duplicate key
        // conflicts.
        db.execSQL("CREATE TABLE " + constraint + "'BaseBlob' (" + //
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'DATA' BLOB," + // 1: data
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BaseBlob'";
        db.execSQL(sql);
    }

}
