/*
 * Builds one greenDAO session over a single Database. The constructor gives each of the six entity
 * DAOs its own copy of the shared configuration, then registers each DAO under its entity class so
 * the base session's generic entity calls can find it. Callers reach the typed DAOs through the
 * getters. All of them share the database passed to the constructor and the identity scope kind
 * chosen by its type argument.
 */
package com.zenronex.tomato.db;

import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.model.Plan;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.db.model.TomatoData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, all on the same database connection.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Final fields, assigned once in the constructor. Each DAO is built with this session passed
     * in as its owner.
     */
    private final ThingDao thingDao;
    private final SortDao sortDao;
    private final TomatoDataDao tomatoDataDao;
    private final FocusTimeDataDao focusTimeDataDao;
    private final TodoDoneDataDao todoDoneDataDao;
    private final PlanDao planDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base class must receive the database first. The DAO constructors below run after it
        // and pass this session along.
        super(db);
        thingDao = new ThingDao(config(daoConfigMap, ThingDao.class, type), this);
        sortDao = new SortDao(config(daoConfigMap, SortDao.class, type), this);
        tomatoDataDao = new TomatoDataDao(config(daoConfigMap, TomatoDataDao.class, type), this);
        focusTimeDataDao = new FocusTimeDataDao(config(daoConfigMap, FocusTimeDataDao.class, type), this);
        todoDoneDataDao = new TodoDoneDataDao(config(daoConfigMap, TodoDoneDataDao.class, type), this);
        planDao = new PlanDao(config(daoConfigMap, PlanDao.class, type), this);

        // Registration must follow construction. Each call maps an entity class to its already
        // built DAO, so session-level calls given an entity object or class are routed to the
        // matching table.
        registerDao(Thing.class, thingDao);
        registerDao(Sort.class, sortDao);
        registerDao(TomatoData.class, tomatoDataDao);
        registerDao(FocusTimeData.class, focusTimeDataDao);
        registerDao(TodoDoneData.class, todoDoneDataDao);
        registerDao(Plan.class, planDao);
    }

    // 每个 Session 用自己的一份 DaoConfig（各自的缓存）
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Looks the template up by DAO class and clones it, so the cache set up next belongs only
        // to this session. If a class is absent from the map, get returns null and the clone call
        // throws NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Creates an identity scope of the requested kind on the copy, for example a session-wide
        // cache or none at all.
        config.initIdentityScope(type);
        return config;
    }

    public ThingDao getThingDao() {
        return thingDao;
    }

    public SortDao getSortDao() {
        return sortDao;
    }

    public TomatoDataDao getTomatoDataDao() {
        return tomatoDataDao;
    }

    public FocusTimeDataDao getFocusTimeDataDao() {
        return focusTimeDataDao;
    }

    public TodoDoneDataDao getTodoDoneDataDao() {
        return todoDoneDataDao;
    }

    public PlanDao getPlanDao() {
        return planDao;
    }
}
