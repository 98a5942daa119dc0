/*
 * Defines the SQLite schema for the balance table through greenDAO: Properties maps each entity
 * field to a column by ordinal, and two static methods issue the CREATE and DROP statements. The
 * table has no primary key column, which matches the Void key type, so rows cannot be looked up by
 * key.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class BalanceDao extends AbstractDao<Balance, Void> {

    public static final String TABLENAME = "balance";

    /**
     * Properties of entity Balance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Detail = new Property(0, String.class, "detail", false, "DETAIL");
        public final static Property Value = new Property(1, Double.class, "value", false, "VALUE");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        /**
         * Ordinals 0 to 4 follow the column order in createTable; adding a column means adding it
         * in both places at the same position.
         */
        public final static Property Withdrawid = new Property(4, Long.class, "withdrawid", false, "WITHDRAWID");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false the statement fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "'balance' (" + //
                "'DETAIL' TEXT," + // 0: detail
                "'VALUE' REAL," + // 1: value
                "'TIME' TEXT," + // 2: time
                "'STATUS' TEXT," + // 3: status
                "'WITHDRAWID' INTEGER);"); // 4: withdrawid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'balance'";
        db.execSQL(sql);
    }

}
