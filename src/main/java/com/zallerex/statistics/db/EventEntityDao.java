/*
 * Maps EventEntity to the EVENT_ENTITY table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into a prepared statement, and readEntity and readKey read a
 * cursor row back. The column order _id, DATA, STATE, NAME must stay the same in Properties, the
 * CREATE statement, the bind indices and the cursor offsets.
 */
package com.zallerex.statistics.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EVENT_ENTITY": the statistics events waiting to be uploaded.
 */
public class EventEntityDao extends AbstractDao<EventEntity, Long> {

    public static final String TABLENAME = "EVENT_ENTITY";

    /** The columns of the table, for queries. */
    public static class Properties {
        /**
         * The ordinal is the column position, and true marks _id as the primary key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public static final Property State = new Property(2, int.class, "state", false, "STATE");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public EventEntityDao(DaoConfig config, EventDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT never reuses the id of a deleted row; STATE is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_ENTITY\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"DATA\" BLOB,"
                + "\"STATE\" INTEGER NOT NULL ,"
                + "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventEntity entity) {
        // Statements are reused between entities, so clearing them first makes a null field bind
        // as NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(2, data);
        }
        // The state is always bound, matching its NOT NULL column.
        stmt.bindLong(3, entity.getState());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventEntity entity) {
        // The same binding as the overload above, for a raw SQLiteStatement; the two must change
        // together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(2, data);
        }
        stmt.bindLong(3, entity.getState());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so a query can place other
        // columns before them.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public EventEntity readEntity(Cursor cursor, int offset) {
        EventEntity entity = new EventEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventEntity entity, int offset) {
        // Offsets follow the column order: offset + 1 is DATA, offset + 2 is STATE and offset + 3
        // is NAME.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        // There is no null check because STATE is NOT NULL.
        entity.setState(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(EventEntity entity, long rowId) {
        // Gives the inserted entity its new id, so a later update or delete can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EventEntity entity) {
        // A null id means the entity has no row key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods run for this entity.
        return true;
    }
}
