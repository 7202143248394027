/*
 * Persists Thing objects in a nineteen-column table and rebuilds them from cursors. createTable,
 * the Properties ordinals, the bindValues parameter positions and the readEntity cursor offsets
 * all follow one column order, from _id at 0 to IS_GUIDE at 18, with each statement parameter one
 * higher than its ordinal. Object fields (Long and String) go to nullable columns and are bound
 * only when set. The int and boolean fields go to NOT NULL columns and are always bound, with
 * booleans stored as 1 or 0. The base class calls bindValues on insert and update, and the
 * readEntity methods on load.
 */
package com.zenronex.tomato.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.tomato.db.model.Thing;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "THING".
 */
public class ThingDao extends AbstractDao<Thing, Long> {

    public static final String TABLENAME = "THING";

    /**
     * Properties of entity Thing.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key. The position of each property in this list must match the cursor
         * offset read for it in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * sortID is a Long that may be null. SORT_ID is a plain INTEGER with no REFERENCES clause,
         * so the database does not check it against SORT rows.
         */
        public final static Property SortID = new Property(2, Long.class, "sortID", false, "SORT_ID");
        public final static Property TomatoCount = new Property(3, int.class, "tomatoCount", false, "TOMATO_COUNT");
        public final static Property UsedTomataCount = new Property(4, int.class, "usedTomataCount", false, "USED_TOMATA_COUNT");
        public final static Property Level = new Property(5, int.class, "level", false, "LEVEL");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Expire = new Property(7, String.class, "expire", false, "EXPIRE");
        public final static Property Repeatexpire = new Property(8, String.class, "repeatexpire", false, "REPEATEXPIRE");
        public final static Property Monthexpire = new Property(9, String.class, "monthexpire", false, "MONTHEXPIRE");
        public final static Property CreateDate = new Property(10, String.class, "createDate", false, "CREATE_DATE");
        public final static Property RemindTime = new Property(11, String.class, "remindTime", false, "REMIND_TIME");
        public final static Property FinishTime = new Property(12, String.class, "finishTime", false, "FINISH_TIME");
        public final static Property Repeat = new Property(13, int.class, "repeat", false, "REPEAT");
        public final static Property MindTime = new Property(14, int.class, "mindTime", false, "MIND_TIME");
        public final static Property WeekDay = new Property(15, String.class, "weekDay", false, "WEEK_DAY");
        /**
         * The three flags at ordinals 16 to 18 are booleans stored as INTEGER 1 or 0.
         */
        public final static Property IsFinish = new Property(16, boolean.class, "isFinish", false, "IS_FINISH");
        public final static Property IsDelete = new Property(17, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property IsGuide = new Property(18, boolean.class, "isGuide", false, "IS_GUIDE");
    }

    public ThingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the positions used everywhere else in the class. A column
        // appended at the end would take ordinal 19, statement parameter 20 and cursor offset +
        // 19.
        db.execSQL("CREATE TABLE " + constraint + "\"THING\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"SORT_ID\" INTEGER," + // 2: sortID
                "\"TOMATO_COUNT\" INTEGER NOT NULL ," + // 3: tomatoCount
                "\"USED_TOMATA_COUNT\" INTEGER NOT NULL ," + // 4: usedTomataCount
                "\"LEVEL\" INTEGER NOT NULL ," + // 5: level
                "\"REMARK\" TEXT," + // 6: remark
                "\"EXPIRE\" TEXT," + // 7: expire
                "\"REPEATEXPIRE\" TEXT," + // 8: repeatexpire
                "\"MONTHEXPIRE\" TEXT," + // 9: monthexpire
                "\"CREATE_DATE\" TEXT," + // 10: createDate
                "\"REMIND_TIME\" TEXT," + // 11: remindTime
                "\"FINISH_TIME\" TEXT," + // 12: finishTime
                "\"REPEAT\" INTEGER NOT NULL ," + // 13: repeat
                "\"MIND_TIME\" INTEGER NOT NULL ," + // 14: mindTime
                "\"WEEK_DAY\" TEXT," + // 15: weekDay
                "\"IS_FINISH\" INTEGER NOT NULL ," + // 16: isFinish
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 17: isDelete
                "\"IS_GUIDE\" INTEGER NOT NULL );"); // 18: isGuide
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Thing entity) {
        // Clearing first means each nullable field skipped below is stored as NULL rather than a
        // value bound for the previous Thing.
        stmt.clearBindings();
        // A null id leaves parameter 1 unbound, so on insert SQLite's AUTOINCREMENT picks the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // Example: a Thing with title "Gym", a null sortID and tomatoCount 4 binds "Gym" at 2,
        // leaves 3 NULL and binds 4 at 4.
        Long sortID = entity.getSortID();
        if (sortID != null) {
            stmt.bindLong(3, sortID);
        }
        // Primitive ints cannot be null, so these three are bound on every call and satisfy the
        // NOT NULL columns.
        stmt.bindLong(4, entity.getTomatoCount());
        stmt.bindLong(5, entity.getUsedTomataCount());
        stmt.bindLong(6, entity.getLevel());
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }
        String expire = entity.getExpire();
        if (expire != null) {
            stmt.bindString(8, expire);
        }
        String repeatexpire = entity.getRepeatexpire();
        if (repeatexpire != null) {
            stmt.bindString(9, repeatexpire);
        }
        String monthexpire = entity.getMonthexpire();
        if (monthexpire != null) {
            stmt.bindString(10, monthexpire);
        }
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(11, createDate);
        }
        String remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindString(12, remindTime);
        }
        String finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindString(13, finishTime);
        }
        // Like the counts above, repeat and mindTime are ints and are always bound, here at
        // positions 14 and 15.
        stmt.bindLong(14, entity.getRepeat());
        stmt.bindLong(15, entity.getMindTime());
        String weekDay = entity.getWeekDay();
        if (weekDay != null) {
            stmt.bindString(16, weekDay);
        }
        // Each flag becomes 1 for true and 0 for false to fit its INTEGER column.
        stmt.bindLong(17, entity.getIsFinish() ? 1L : 0L);
        stmt.bindLong(18, entity.getIsDelete() ? 1L : 0L);
        stmt.bindLong(19, entity.getIsGuide() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Thing entity) {
        // Same bindings through greenDAO's wrapper of the platform statement.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset + 0, so the key is found wherever the Thing columns start in
        // the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Thing readEntity(Cursor cursor, int offset) {
        // A fresh object is filled by the three-argument overload, so both read paths share one
        // column mapping.
        Thing entity = new Thing();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Thing entity, int offset) {
        // Fills an existing object in place. With offset 0 the columns run from _id at 0 to
        // IS_GUIDE at 18. In a joined row whose Thing columns start at 5, IS_GUIDE is read at 23.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // NOT NULL columns are read without an isNull check.
        entity.setTomatoCount(cursor.getInt(offset + 3));
        entity.setUsedTomataCount(cursor.getInt(offset + 4));
        entity.setLevel(cursor.getInt(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExpire(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRepeatexpire(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMonthexpire(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemindTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFinishTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRepeat(cursor.getInt(offset + 13));
        entity.setMindTime(cursor.getInt(offset + 14));
        entity.setWeekDay(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Any non-zero stored value loads as true.
        entity.setIsFinish(cursor.getShort(offset + 16) != 0);
        entity.setIsDelete(cursor.getShort(offset + 17) != 0);
        entity.setIsGuide(cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Thing entity, long rowId) {
        // The row id from the insert becomes the entity's id, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Thing entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Thing entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on existing Thing rows.
        return true;
    }
}
