/*
 * greenDAO entry point for the event database. The master wraps an open database and registers
 * EventEntityDao, and each newSession builds an EventDaoSession from the registered configs.
 * EventDevOpenHelper creates or resets the schema when the database is opened.
 */
package com.zallerex.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Opens the event log database (schema version 1) and makes its sessions. */
public class EventDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public EventDaoMaster(SQLiteDatabase db) {
        // Wraps a plain SQLiteDatabase in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public EventDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // The DAO must be registered here, because EventDaoSession looks its config up in
        // daoConfigMap.
        registerDaoClass(EventEntityDao.class);
    }

    @Override
    public EventDaoSession newSession() {
        // Session scope caches loaded entities by id within that session.
        return new EventDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public EventDaoSession newSession(IdentityScopeType type) {
        return new EventDaoSession(db, type, daoConfigMap);
    }

    /** Creates the table on first open; on an upgrade the stored events are dropped. */
    public static class EventDevOpenHelper extends DatabaseOpenHelper {
        public EventDevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            EventEntityDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF EXISTS stops the drop from failing when the table is absent; onCreate then makes
            // a fresh, empty table.
            EventEntityDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
