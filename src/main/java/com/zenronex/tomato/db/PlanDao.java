/*
 * Stores Plan objects in a three-column table of id, title and date, all nullable. createTable
 * lays out the columns. bindValues copies fields into statement parameters one position after
 * their ordinal, and readEntity copies cursor columns back from offset onward in the same order,
 * so changing one of these means changing all of them in step. Inserts report the new row id
 * through updateKeyAfterInsert.
 */
package com.zenronex.tomato.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.tomato.db.model.Plan;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAN".
 */
public class PlanDao extends AbstractDao<Plan, Long> {

    public static final String TABLENAME = "PLAN";

    /**
     * Properties of entity Plan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks this property as the primary key, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
    }

    public PlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither text column is NOT NULL, which matches the null checks in bindValues and
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DATE\" TEXT);"); // 2: date
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Plan entity) {
        // Parameters left unbound after clearing are NULL. For example, a plan with title "Read"
        // and a null date binds only position 2, and DATE is stored as NULL. A null id leaves
        // position 1 NULL so SQLite assigns the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Plan entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields null here rather than being converted to a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Plan readEntity(Cursor cursor, int offset) {
        Plan entity = new Plan();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Plan entity, int offset) {
        // Each column is guarded with isNull so NULL values come back as Java null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Plan entity, long rowId) {
        // The row id returned by the insert becomes the Plan's id, so a later update or delete of
        // the same object can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Plan entity) {
        // Null-safe on the entity: it returns null both for a null argument and for a plan not yet
        // inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Plan entity) {
        // This dereferences the entity, so a null argument throws NullPointerException, unlike
        // getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class's update methods write changes to existing Plan rows.
        return true;
    }
}
