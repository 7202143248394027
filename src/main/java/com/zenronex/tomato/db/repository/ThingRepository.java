/*
 * Declares Thing lookups by due date, sort id and title, some taking an orderType, plus deletion
 * by sort id.
 */
package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.db.model.Thing;

import java.util.List;

public interface ThingRepository extends BaseRepository<Thing, Long> {

    List<Thing> queryTodayTask(int orderType);

    List<Thing> queryByExpiredDate(String date);

    List<Thing> queryByExpiredDateTodo(String date, int orderType);

    List<Thing> queryByExpiredDateDone(String date);

    /**
     * orderType is Constants.ORDER_DATE or ORDER_LEVEL.
     */
    List<Thing> queryBySortID(Long id, int orderType);

    List<Thing> queryByTitle(String title);

    /**
     * Takes a primitive long id, unlike queryBySortID's Long, so null cannot be passed.
     */
    List<Thing> queryByTitleSortId(String key, long id);

    List<Thing> queryFinishThing(Long id);

    void deleteBySortId(long id);
}
