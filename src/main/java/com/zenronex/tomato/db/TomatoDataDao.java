/*
 * Maps TomatoData objects, each holding only a key and a text creation time, to a two-column
 * table. createTable sets the layout, bindValues fills statement parameters 1 and 2 from ordinals
 * 0 and 1, and readEntity reads the same columns at offset and offset + 1. The base class drives
 * these methods on insert, update and load, and updateKeyAfterInsert writes the generated id back
 * into the object.
 */
package com.zenronex.tomato.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.tomato.db.model.TomatoData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TOMATO_DATA".
 */
public class TomatoDataDao extends AbstractDao<TomatoData, Long> {

    public static final String TABLENAME = "TOMATO_DATA";

    /**
     * Properties of entity TomatoData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to column _id and null until the entity is first
         * inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreateTime = new Property(1, String.class, "createTime", false, "CREATE_TIME");
    }

    public TomatoDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CREATE_TIME has no NOT NULL, so a TomatoData with a null createTime can still be saved.
        db.execSQL("CREATE TABLE " + constraint + "\"TOMATO_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME\" TEXT);"); // 1: createTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TomatoData entity) {
        // Clearing first ensures a null field below is stored as NULL rather than a value left
        // from the previous entity. With a null id, parameter 1 stays NULL and AUTOINCREMENT
        // assigns the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            // Example: createTime "x" with a null id binds only position 2, so the inserted row
            // gets a new _id and CREATE_TIME "x".
            stmt.bindString(2, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TomatoData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, offset from the start of this entity's columns within the
        // cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TomatoData readEntity(Cursor cursor, int offset) {
        TomatoData entity = new TomatoData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TomatoData entity, int offset) {
        // Both columns are guarded with isNull so NULLs load as Java null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(TomatoData entity, long rowId) {
        // After insert the entity carries its new row id, so hasKey returns true for it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TomatoData entity) {
        // Null-safe: returns null both for a null entity and for one without an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TomatoData entity) {
        // This dereferences the entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on existing TomatoData rows.
        return true;
    }
}
