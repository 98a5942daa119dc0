/*
 * Declares the business table for greenDAO with a Long key backed by an AUTOINCREMENT column.
 * Properties lists the nine Business fields with ordinals in column order, and createTable and
 * dropTable build and run the DDL strings.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/** 
 * DAO for table business.
*/
public class BusinessDao extends AbstractDao<Business, Long> {

    public static final String TABLENAME = "business";

    /**
     * Properties of entity Business.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key by the fourth argument true.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Urikey = new Property(1, String.class, "urikey", false, "URIKEY");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property ModifyTime = new Property(3, Long.class, "modifyTime", false, "MODIFY_TIME");
        /**
         * Boxed Integer and Long types keep these columns nullable; only ID carries a constraint.
         */
        public final static Property BusinessType = new Property(4, Integer.class, "businessType", false, "BUSINESS_TYPE");
        public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
        public final static Property ShortTitle = new Property(6, String.class, "shortTitle", false, "SHORT_TITLE");
        public final static Property LongTitle = new Property(7, String.class, "longTitle", false, "LONG_TITLE");
        public final static Property TimeForSort = new Property(8, Long.class, "timeForSort", false, "TIME_FOR_SORT");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any ever used in the table, so ids
        // of deleted rows are not reused. With ifNotExists false, as the open helper's onCreate
        // passes, the statement fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "'business' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'URIKEY' TEXT," + // 1: urikey
                "'CONTENT' TEXT," + // 2: content
                "'MODIFY_TIME' INTEGER," + // 3: modifyTime
                "'BUSINESS_TYPE' INTEGER," + // 4: businessType
                "'COUNT' INTEGER," + // 5: count
                "'SHORT_TITLE' TEXT," + // 6: shortTitle
                "'LONG_TITLE' TEXT," + // 7: longTitle
                "'TIME_FOR_SORT' INTEGER);"); // 8: timeForSort
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, dropTable(db, true) runs DROP TABLE IF EXISTS 'business', which succeeds
        // even when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'business'";
        db.execSQL(sql);
    }

}
