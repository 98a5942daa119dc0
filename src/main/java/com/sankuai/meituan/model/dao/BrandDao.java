/*
 * Declares the brand table schema for greenDAO, keyed by a Long brand id. Properties pairs each
 * Brand field with its column and ordinal, and createTable and dropTable run the matching DDL on
 * the given database.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/** 
 * DAO for table brand.
*/
public class BrandDao extends AbstractDao<Brand, Long> {

    public static final String TABLENAME = "brand";

    /**
     * Properties of entity Brand.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument true marks BRAND_ID as the primary key, and it is the only property
         * flagged this way.
         */
        public final static Property BrandId = new Property(0, Long.class, "brandId", true, "BRAND_ID");
        public final static Property BrandName = new Property(1, String.class, "brandName", false, "BRAND_NAME");
        public final static Property BrandLogo = new Property(2, String.class, "brandLogo", false, "BRAND_LOGO");
        public final static Property BrandStory = new Property(3, String.class, "brandStory", false, "BRAND_STORY");
        /**
         * PoiCounts, AvgScore and MarkNumbers use primitive types, so they can never hold null,
         * and their columns are declared NOT NULL.
         */
        public final static Property PoiCounts = new Property(4, int.class, "poiCounts", false, "POI_COUNTS");
        public final static Property AvgScore = new Property(5, float.class, "avgScore", false, "AVG_SCORE");
        public final static Property MarkNumbers = new Property(6, int.class, "markNumbers", false, "MARK_NUMBERS");
        public final static Property FeatureMenus = new Property(7, String.class, "featureMenus", false, "FEATURE_MENUS");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BRAND_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the
        // rowid, and a null id on insert receives the next rowid. For example, createTable(db,
        // true) sends CREATE TABLE IF NOT EXISTS 'brand' (...).
        db.execSQL("CREATE TABLE " + constraint + "'brand' (" + //
                "'BRAND_ID' INTEGER PRIMARY KEY ," + // 0: brandId
                "'BRAND_NAME' TEXT," + // 1: brandName
                "'BRAND_LOGO' TEXT," + // 2: brandLogo
                "'BRAND_STORY' TEXT," + // 3: brandStory
                "'POI_COUNTS' INTEGER NOT NULL ," + // 4: poiCounts
                "'AVG_SCORE' REAL NOT NULL ," + // 5: avgScore
                "'MARK_NUMBERS' INTEGER NOT NULL ," + // 6: markNumbers
                "'FEATURE_MENUS' TEXT);"); // 7: featureMenus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'brand'";
        db.execSQL(sql);
    }

}
