package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/** 
 * DAO for table categories.
*/
public class CategoriesDao extends AbstractDao<Categories, String> {

    public static final String TABLENAME = "categories";

    /**
     * Properties of entity Categories.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the String key, marked as the primary key.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A null key is rejected by NOT NULL, and a repeated key collides on the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'categories' (" + //
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'DATA' BLOB," + // 1: data
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the categories table is dropped; other tables are left alone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'categories'";
        db.execSQL(sql);
    }

}
