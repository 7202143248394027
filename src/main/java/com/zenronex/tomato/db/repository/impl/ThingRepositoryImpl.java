/*
 * Reads and deletes Thing rows (tasks) with greenDAO queries. Open tasks can be listed for one
 * sort or for all, ordered by creation date or by level and then date. Finished ones are listed by
 * finish time. Others are matched by an expire prefix, a title substring, or an expire on or
 * before today. SORT_ALL_ID picks the branch without a SortID filter, and Constants.ORDER_DATE
 * picks date-only ordering in every method taking orderType.
 */
package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.db.ThingDao;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.ThingRepository;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class ThingRepositoryImpl extends BaseRepositoryImpl<Thing, Long>
  implements ThingRepository {
  public ThingRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }

  /**
   * orderType 0 orders by creation date only, otherwise by level first;
   * sortID -2 means all sorts.
   */
  @Override
  public List<Thing> queryBySortID(Long sortID, int orderType) {
    if (orderType == Constants.ORDER_DATE) {
      // Compares the boxed Long with a long, so a null sortID throws on unboxing.
      if (sortID == TomatoApplication.SORT_ALL_ID) {
        // IsFinish false keeps only open tasks, and orderDesc puts the newest first.
        QueryBuilder<Thing> qb = queryBuilder().where(
          ThingDao.Properties.IsFinish.eq(false)).orderDesc(
          ThingDao.Properties.CreateDate);
        return qb.list();
      } else {
        QueryBuilder<Thing> qb = queryBuilder().where(
          ThingDao.Properties.IsFinish.eq(false),
          ThingDao.Properties.SortID.eq(sortID)).orderDesc(
          ThingDao.Properties.CreateDate);
        return qb.list();
      }
    } else {
      if (sortID == TomatoApplication.SORT_ALL_ID) {
        // Chained orderDesc calls sort by higher Level first, then by newest CreateDate within one
        // level.
        QueryBuilder<Thing> qb = queryBuilder().where(
          ThingDao.Properties.IsFinish.eq(false)).orderDesc(
          ThingDao.Properties.Level).orderDesc(
          ThingDao.Properties.CreateDate);
        return qb.list();
      } else {
        QueryBuilder<Thing> qb = queryBuilder().where(
          ThingDao.Properties.IsFinish.eq(false),
          ThingDao.Properties.SortID.eq(sortID)).orderDesc(
          ThingDao.Properties.Level).orderDesc(
          ThingDao.Properties.CreateDate);
        return qb.list();
      }
    }
  }

  /**
   * 查询完成任务
   */
  @Override
  public List<Thing> queryFinishThing(Long sortID) {

    // Ordered by FinishTime descending, so the most recently finished task comes first.
    if (sortID == TomatoApplication.SORT_ALL_ID) {
      QueryBuilder<Thing> qb = queryBuilder().where(
        ThingDao.Properties.IsFinish.eq(true)).orderDesc(
        ThingDao.Properties.FinishTime);
      return qb.list();
    } else {
      QueryBuilder<Thing> qb = queryBuilder().where(
        ThingDao.Properties.IsFinish.eq(true),
        ThingDao.Properties.SortID.eq(sortID)).orderDesc(
        ThingDao.Properties.FinishTime);
      return qb.list();
    }
  }

  @Override
  public List<Thing> queryByExpiredDate(String date) {

    // LIKE with a trailing % is a prefix match: a day string also matches expire values that carry
    // a time after that day. Open and finished tasks both come back here.
    QueryBuilder<Thing> qb = queryBuilder().where(
      ThingDao.Properties.Expire.like(date + "%")).orderDesc(
      ThingDao.Properties.CreateDate);
    return qb.list();
  }

  @Override
  public List<Thing> queryByExpiredDateTodo(String date, int orderType) {
    if (orderType == Constants.ORDER_DATE) {
      QueryBuilder<Thing> qb = queryBuilder().where(
        ThingDao.Properties.Expire.like(date + "%"),
        ThingDao.Properties.IsFinish.eq(0)).orderDesc(
        ThingDao.Properties.CreateDate);
      return qb.list();
    } else {
      QueryBuilder<Thing> qb = queryBuilder().where(
        ThingDao.Properties.Expire.like(date + "%"),
        ThingDao.Properties.IsFinish.eq(0)).orderDesc(
        ThingDao.Properties.Level, ThingDao.Properties.CreateDate);
      return qb.list();
    }

  }

  @Override
  public List<Thing> queryByExpiredDateDone(String date) {
    // Only finished tasks, with the latest finish first.
    QueryBuilder<Thing> qb = queryBuilder().where(
      ThingDao.Properties.Expire.like(date + "%"),
      ThingDao.Properties.IsFinish.eq(1)).orderDesc(
      ThingDao.Properties.FinishTime);
    return qb.list();
  }

  @Override
  public List<Thing> queryByTitleSortId(String keyword, long sortId) {
    //获取Thing 这个实体类的查询语句
    QueryBuilder<Thing> query = queryBuilder();
    // Wrapping the keyword in % on both sides matches it anywhere in the title, and a % or _
    // inside the keyword also acts as a LIKE wildcard.
    query.where(ThingDao.Properties.Title.like("%" + keyword + "%"),
      ThingDao.Properties.SortID.eq(sortId));
    return query.list();
  }

  @Override
  public List<Thing> queryByTitle(String keyword) {
    //获取Thing 这个实体类的查询语句
    QueryBuilder<Thing> query = queryBuilder();
    query.where(ThingDao.Properties.Title.like("%" + keyword + "%"));
    return query.list();
  }

  @Override
  public List<Thing> queryTodayTask(int orderType) {
    String date = DateUtil.getCurrentDate();
    // A pending thing's empty expire sorts before every date, but it is not due today.
    if (orderType == Constants.ORDER_DATE) {
      // le also takes expire values earlier than today, so open overdue tasks show up in today's
      // list with those due today.
      QueryBuilder<Thing> qb = queryBuilder().where(
        ThingDao.Properties.Expire.le(date), ThingDao.Properties.Expire.notEq(""),
        ThingDao.Properties.IsFinish.eq(0)).orderDesc(
        ThingDao.Properties.CreateDate);
      return qb.list();
    } else {
      QueryBuilder<Thing> qb = queryBuilder().where(
        ThingDao.Properties.Expire.le(date), ThingDao.Properties.Expire.notEq(""),
        ThingDao.Properties.IsFinish.eq(0)).orderDesc(
        ThingDao.Properties.Level, ThingDao.Properties.CreateDate);
      return qb.list();
    }
  }

  @Override
  public void deleteBySortId(long sortid) {
    // Every task of the sort is deleted whether finished or not, and the Sort row itself is left
    // alone.
    List<Thing> things = queryBuilder().where(
      ThingDao.Properties.SortID.eq(sortid)).list();
    delete(things);
  }

}
