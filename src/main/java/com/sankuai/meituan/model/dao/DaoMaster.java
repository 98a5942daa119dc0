/*
 * Builds and tears down the whole greenDAO schema at version 470 by calling each table's static
 * createTable or dropTable in turn. createAllTables and dropAllTables visit the same 29 DAOs in
 * the same order. OpenHelper creates every table when SQLite first creates the database, and
 * DevOpenHelper answers any version upgrade by dropping every table and recreating it, which
 * discards stored rows.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;

/**
 * Master of DAO (schema version 470): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database, and a higher value
     * here triggers onUpgrade. Raising it is how a schema change reaches installed databases.
     */
    public final static int SCHEMA_VERSION = 470;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call forwards ifNotExists unchanged; a new table needs a line here and a matching
        // one in dropAllTables.
        DealFiltersDao.createTable(db, ifNotExists);
        BrandDao.createTable(db, ifNotExists);
        PoiDao.createTable(db, ifNotExists);
        PoiRequestDao.createTable(db, ifNotExists);
        PoiAlbumsDao.createTable(db, ifNotExists);
        DealAlbumRequestDao.createTable(db, ifNotExists);
        DealAlbumDao.createTable(db, ifNotExists);
        DealDao.createTable(db, ifNotExists);
        DealRequestDao.createTable(db, ifNotExists);
        DealPitchHtmlDao.createTable(db, ifNotExists);
        CategoriesDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        PoiCommentStateDao.createTable(db, ifNotExists);
        DealCommentStateDao.createTable(db, ifNotExists);
        PoiFavoriteDao.createTable(db, ifNotExists);
        OrderDao.createTable(db, ifNotExists);
        OrderRequestIdsDao.createTable(db, ifNotExists);
        LotteryDao.createTable(db, ifNotExists);
        LotteryRequestIdsDao.createTable(db, ifNotExists);
        SubwayDao.createTable(db, ifNotExists);
        FilterCountDao.createTable(db, ifNotExists);
        SplashImageDao.createTable(db, ifNotExists);
        ExpressDao.createTable(db, ifNotExists);
        TopicsDao.createTable(db, ifNotExists);
        DailyRecommendDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        BaseBlobDao.createTable(db, ifNotExists);
        BalanceDao.createTable(db, ifNotExists);
        BusinessDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Passing ifExists true turns each DROP into a no-op for a missing table, so a partly
        // created schema can still be cleared.
        DealFiltersDao.dropTable(db, ifExists);
        BrandDao.dropTable(db, ifExists);
        PoiDao.dropTable(db, ifExists);
        PoiRequestDao.dropTable(db, ifExists);
        PoiAlbumsDao.dropTable(db, ifExists);
        DealAlbumRequestDao.dropTable(db, ifExists);
        DealAlbumDao.dropTable(db, ifExists);
        DealDao.dropTable(db, ifExists);
        DealRequestDao.dropTable(db, ifExists);
        DealPitchHtmlDao.dropTable(db, ifExists);
        CategoriesDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        PoiCommentStateDao.dropTable(db, ifExists);
        DealCommentStateDao.dropTable(db, ifExists);
        PoiFavoriteDao.dropTable(db, ifExists);
        OrderDao.dropTable(db, ifExists);
        OrderRequestIdsDao.dropTable(db, ifExists);
        LotteryDao.dropTable(db, ifExists);
        LotteryRequestIdsDao.dropTable(db, ifExists);
        SubwayDao.dropTable(db, ifExists);
        FilterCountDao.dropTable(db, ifExists);
        SplashImageDao.dropTable(db, ifExists);
        ExpressDao.dropTable(db, ifExists);
        TopicsDao.dropTable(db, ifExists);
        DailyRecommendDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        BaseBlobDao.dropTable(db, ifExists);
        BalanceDao.dropTable(db, ifExists);
        BusinessDao.dropTable(db, ifExists);
    }
    
    /**
     * Subclasses must supply onUpgrade, which SQLiteOpenHelper leaves abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        protected OpenHelper() {
            // Passing a null context and name means no database file is bound here; the schema
            // version is SCHEMA_VERSION.
            super(null, null, (SQLiteDatabase.CursorFactory) null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs while the helper creates a new database, so no tables exist yet and ifNotExists
            // is false.
            createAllTables(db, false);
        }
        
    }
    
    public static class DevOpenHelper extends OpenHelper {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops with ifExists true and then recreates through onCreate. The order matters
            // because onCreate uses plain CREATE TABLE, which would fail on tables still present.
            // For example, an upgrade from version 469 to 470 empties all 29 tables.
            dropAllTables(db, true);
            onCreate(db);
        }

    }
    
}
