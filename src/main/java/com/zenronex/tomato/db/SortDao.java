/*
 * Persists Sort objects in a five-column table and rebuilds them from cursors. createTable fixes
 * the column order, and the Properties ordinals, the bindValues parameter positions (ordinal + 1)
 * and the readEntity offsets (offset + ordinal) all follow it. The text columns are nullable and
 * bound only when set. count and custom are primitives stored in NOT NULL INTEGER columns. The
 * boolean is written as 1 or 0 and read back as true for any non-zero value.
 */
package com.zenronex.tomato.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.tomato.db.model.Sort;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SORT".
 */
public class SortDao extends AbstractDao<Sort, Long> {

    public static final String TABLENAME = "SORT";

    /**
     * Properties of entity Sort.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sortname = new Property(1, String.class, "sortname", false, "SORTNAME");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        /**
         * count and custom are primitives, so their columns are NOT NULL and bound on every write.
         */
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
        /**
         * A Java boolean kept in an INTEGER column, using the 1/0 mapping in bindValues.
         */
        public final static Property Custom = new Property(4, boolean.class, "custom", false, "CUSTOM");
    }

    public SortDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SORTNAME and COLOR may hold NULL, while COUNT and CUSTOM may not.
        db.execSQL("CREATE TABLE " + constraint + "\"SORT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SORTNAME\" TEXT," + // 1: sortname
                "\"COLOR\" TEXT," + // 2: color
                "\"COUNT\" INTEGER NOT NULL ," + // 3: count
                "\"CUSTOM\" INTEGER NOT NULL );"); // 4: custom
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sort entity) {
        // Example: a Sort with a null id, sortname "Work", a null color, count 3 and custom true
        // binds "Work" at 2, 3 at 4 and 1 at 5. Positions 1 and 3 stay NULL after clearing, so
        // SQLite assigns the id and COLOR is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String sortname = entity.getSortname();
        if (sortname != null) {
            stmt.bindString(2, sortname);
        }
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
        // The int is widened to long for binding.
        stmt.bindLong(4, entity.getCount());
        // true is written as 1 and false as 0.
        stmt.bindLong(5, entity.getCustom() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Sort entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset + 0, so the key is found wherever the Sort columns start in the
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Sort readEntity(Cursor cursor, int offset) {
        Sort entity = new Sort();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Sort entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        // Any non-zero stored value loads as true, so a row holding 2 in CUSTOM still reads as
        // custom.
        entity.setCustom(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Sort entity, long rowId) {
        // The new row id becomes the entity's id, after which hasKey returns true for it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Sort entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Sort entity) {
        // This dereferences the entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on Sort rows.
        return true;
    }
}
