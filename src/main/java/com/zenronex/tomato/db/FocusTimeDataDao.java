/*
 * Maps FocusTimeData objects to rows of a three-column table. createTable defines the schema,
 * bindValues writes an object's fields into an insert or update statement, and readKey and the
 * readEntity methods rebuild objects from a cursor. Column order is the shared contract: Property
 * ordinal n, cursor position offset + n and statement parameter n + 1 all refer to the same
 * column. After an insert, updateKeyAfterInsert writes the new row id back into the object.
 */
package com.zenronex.tomato.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.tomato.db.model.FocusTimeData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOCUS_TIME_DATA".
 */
public class FocusTimeDataDao extends AbstractDao<FocusTimeData, Long> {

    public static final String TABLENAME = "FOCUS_TIME_DATA";

    /**
     * Properties of entity FocusTimeData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key mapped to _id. As a Long it stays null until the first
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreateTime = new Property(1, String.class, "createTime", false, "CREATE_TIME");
        /**
         * An int cannot be null, so the column is declared NOT NULL and is bound on every write.
         */
        public final static Property FocusTime = new Property(2, int.class, "focusTime", false, "FOCUS_TIME");
    }

    public FocusTimeDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists. With false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOCUS_TIME_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME\" TEXT," + // 1: createTime
                "\"FOCUS_TIME\" INTEGER NOT NULL );"); // 2: focusTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FocusTimeData entity) {
        // Clearing first makes every parameter skipped below NULL rather than a value left over
        // from the previous entity. A null id therefore leaves parameter 1 NULL, and AUTOINCREMENT
        // picks the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(2, createTime);
        }
        stmt.bindLong(3, entity.getFocusTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FocusTimeData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, at the given offset, so this works when the entity's
        // columns start later in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FocusTimeData readEntity(Cursor cursor, int offset) {
        FocusTimeData entity = new FocusTimeData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FocusTimeData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull check is needed here because FOCUS_TIME is NOT NULL.
        entity.setFocusTime(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FocusTimeData entity, long rowId) {
        // Stores the SQLite row id as the entity id, so an entity inserted with a null id holds
        // its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FocusTimeData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FocusTimeData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
