/*
 * greenDAO schema entry point. It creates the tables for the six entity DAOs and registers those
 * DAO classes against the wrapped SQLite database. It also opens sessions that share the
 * registered DAO configs. OpenHelper builds every table when a new database file is created.
 */
package com.zenronex.tomato.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    // 版本 2 加入了 THING 的 REPEATEXPIRE、MONTHEXPIRE 两列（见 UpgradeHelper）
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS so existing tables are kept; onCreate passes false because the
        // database is new.
        ThingDao.createTable(db, ifNotExists);
        SortDao.createTable(db, ifNotExists);
        TomatoDataDao.createTable(db, ifNotExists);
        FocusTimeDataDao.createTable(db, ifNotExists);
        TodoDoneDataDao.createTable(db, ifNotExists);
        PlanDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // StandardDatabase wraps the platform SQLiteDatabase in greenDAO's Database interface, and
        // SCHEMA_VERSION is recorded as the schema version.
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(ThingDao.class);
        registerDaoClass(SortDao.class);
        registerDaoClass(TomatoDataDao.class);
        registerDaoClass(FocusTimeDataDao.class);
        registerDaoClass(TodoDoneDataDao.class);
        registerDaoClass(PlanDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key for the life of the session, so loading the
        // same row twice returns the same object.
        return newSession(IdentityScopeType.Session);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // db and daoConfigMap come from AbstractDaoMaster, so every session uses the DAO configs
        // registered in the constructor.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Passing SCHEMA_VERSION makes the open helper call onUpgrade when it opens a database
            // with an older version.
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
