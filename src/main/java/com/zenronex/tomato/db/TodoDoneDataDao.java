package com.zenronex.tomato.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.tomato.db.model.TodoDoneData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TODO_DONE_DATA".
 */
public class TodoDoneDataDao extends AbstractDao<TodoDoneData, Long> {

    public static final String TABLENAME = "TODO_DONE_DATA";

    /**
     * Properties of entity TodoDoneData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * thingId is a nullable Long. THING_ID is a plain INTEGER with no REFERENCES clause, so
         * the database does not check that a THING row with that id exists.
         */
        public final static Property ThingId = new Property(1, Long.class, "thingId", false, "THING_ID");
        public final static Property CreateTime = new Property(2, String.class, "createTime", false, "CREATE_TIME");
    }

    public TodoDoneDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except the key accepts NULL, matching the null checks in bindValues and
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"TODO_DONE_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THING_ID\" INTEGER," + // 1: thingId
                "\"CREATE_TIME\" TEXT);"); // 2: createTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TodoDoneData entity) {
        // Clearing first leaves every skipped parameter NULL. For example, an entity with a null
        // id, thingId 7 and a null createTime binds only 7 at position 2. SQLite then assigns the
        // id, and CREATE_TIME is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long thingId = entity.getThingId();
        if (thingId != null) {
            // The Long is unboxed only after the null check, which avoids a NullPointerException
            // for a missing thing id.
            stmt.bindLong(2, thingId);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TodoDoneData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, so it works when the entity's columns
        // follow another table's in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TodoDoneData readEntity(Cursor cursor, int offset) {
        TodoDoneData entity = new TodoDoneData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TodoDoneData entity, int offset) {
        // isNull guards keep NULL ids as Java null instead of turning them into numbers.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThingId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(TodoDoneData entity, long rowId) {
        // The SQLite row id becomes the entity's id, so hasKey returns true for the object after
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TodoDoneData entity) {
        // Returns null for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TodoDoneData entity) {
        // This dereferences the entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class's update methods write changes to existing rows.
        return true;
    }
}
