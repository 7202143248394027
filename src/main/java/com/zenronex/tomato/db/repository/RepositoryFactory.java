/*
 * Hands out one shared instance of each repository through a process-wide singleton. Each getter
 * builds its repository on its first call: it fetches the matching DAO from the application's DAO
 * session, wraps it in the implementation class, and caches the result in a field. Later calls
 * return that cached object. destroy clears the cached repositories, so the next getter call
 * builds a fresh one from whatever session TomatoApplication.getDaoSession returns at that point.
 */
package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.db.FocusTimeDataDao;
import com.zenronex.tomato.db.PlanDao;
import com.zenronex.tomato.db.SortDao;
import com.zenronex.tomato.db.ThingDao;
import com.zenronex.tomato.db.TodoDoneDataDao;
import com.zenronex.tomato.db.TomatoDataDao;
import com.zenronex.tomato.db.repository.impl.FocusTimeDataRepositoryImpl;
import com.zenronex.tomato.db.repository.impl.PlanRepositoryImpl;
import com.zenronex.tomato.db.repository.impl.SortRepositoryImpl;
import com.zenronex.tomato.db.repository.impl.ThingRepositoryImpl;
import com.zenronex.tomato.db.repository.impl.TodoDoneDataRepositoryImpl;
import com.zenronex.tomato.db.repository.impl.TomatoDataRepositoryImpl;

public class RepositoryFactory {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only factory.
     */
    private static RepositoryFactory sRepositoryFactory = new RepositoryFactory();
    private ThingRepository mThingRepository;
    private SortRepository mSortRepository;
    private TomatoDataRepository mTomatoDataRepository;
    private FocusTimeDataRepository mFocusTimeDataRepository;
    private TodoDoneDataRepository mTodoDoneDataRepository;
    private PlanRepository mPlanRepository;

    private RepositoryFactory() {
    }

    public static RepositoryFactory getInstance() {
        return sRepositoryFactory;
    }

    /**
     * Reads the DAO session only when the field is null, meaning the first call or the first after
     * destroy, so the session must be ready by then; the other five getters follow the same
     * pattern.
     */
    public ThingRepository getThingRepository() {
        if (mThingRepository == null) {
            ThingDao thingDao = TomatoApplication.getDaoSession().getThingDao();
            mThingRepository = new ThingRepositoryImpl(thingDao);
        }
        return mThingRepository;
    }

    public SortRepository getSortRepository() {
        if (mSortRepository == null) {
            SortDao sortDao = TomatoApplication.getDaoSession().getSortDao();
            mSortRepository = new SortRepositoryImpl(sortDao);
        }
        return mSortRepository;
    }

    public TomatoDataRepository getTomatoDataRepository() {
        if (mTomatoDataRepository == null) {
            TomatoDataDao tomatoDataDao = TomatoApplication.getDaoSession().getTomatoDataDao();
            mTomatoDataRepository = new TomatoDataRepositoryImpl(tomatoDataDao);
        }
        return mTomatoDataRepository;
    }

    public FocusTimeDataRepository getFocusTimeDataRepository() {
        if (mFocusTimeDataRepository == null) {
            FocusTimeDataDao focusTimeDataDao = TomatoApplication.getDaoSession().getFocusTimeDataDao();
            mFocusTimeDataRepository = new FocusTimeDataRepositoryImpl(focusTimeDataDao);
        }
        return mFocusTimeDataRepository;
    }

    public TodoDoneDataRepository getTodoDoneDataRepository() {
        if (mTodoDoneDataRepository == null) {
            TodoDoneDataDao todoDoneDataDao = TomatoApplication.getDaoSession().getTodoDoneDataDao();
            mTodoDoneDataRepository = new TodoDoneDataRepositoryImpl(todoDoneDataDao);
        }
        return mTodoDoneDataRepository;
    }

    public PlanRepository getPlanRepository() {
        if (mPlanRepository == null) {
            PlanDao planDao = TomatoApplication.getDaoSession().getPlanDao();
            mPlanRepository = new PlanRepositoryImpl(planDao);
        }
        return mPlanRepository;
    }

    /**
     * Drops all six cached repositories but keeps the singleton itself, so getInstance still
     * returns this factory and each getter rebuilds its repository on next use.
     */
    public void destroy() {
        mThingRepository = null;
        mSortRepository = null;
        mTomatoDataRepository = null;
        mFocusTimeDataRepository = null;
        mTodoDoneDataRepository = null;
        mPlanRepository = null;
    }
}
