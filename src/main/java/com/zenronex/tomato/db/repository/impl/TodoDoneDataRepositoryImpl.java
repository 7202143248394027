package com.zenronex.tomato.db.repository.impl;

import android.database.Cursor;
import android.util.Log;

import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.db.ThingDao;
import com.zenronex.tomato.db.TodoDoneDataDao;
import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.db.repository.TodoDoneDataRepository;
import com.zenronex.tomato.model.TodoAndSortData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class TodoDoneDataRepositoryImpl extends BaseRepositoryImpl<TodoDoneData, Long>
  implements TodoDoneDataRepository {

  public TodoDoneDataRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }

  @Override
  public int getTodoCount(String startTime) {
    QueryBuilder<TodoDoneData> qb = queryBuilder();
    List<TodoDoneData> list = qb.where(TodoDoneDataDao.Properties.CreateTime.gt(startTime)).list();
    // Loads the matching rows and returns their number; as elsewhere, gt leaves out a row created
    // exactly at startTime.
    return list.size();
  }

  @Override
  public int getTotalCount() {
    List<TodoDoneData> list = queryAll();
    return list.size();
  }

  @Override
  public int getTodoCount(String startTime, String endTime) {
    QueryBuilder<TodoDoneData> qb = queryBuilder();
    // Half-open window: a row at startTime is left out, one at endTime is counted.
    List<TodoDoneData> list = qb.where(TodoDoneDataDao.Properties.CreateTime.gt(startTime),
      TodoDoneDataDao.Properties.CreateTime.le(endTime)).list();
    return list.size();
  }

  @Override
  public List<TodoDoneData> getTodoList(String startTime) {
    QueryBuilder<TodoDoneData> qb = queryBuilder();
    return qb.where(TodoDoneDataDao.Properties.CreateTime.gt(startTime)).list();
  }

  @Override
  public void deleteByThingId(long id) {
    QueryBuilder<TodoDoneData> qb = queryBuilder();
    // Finds every completion record tied to the task id, then deletes them in one call.
    List<TodoDoneData> list = qb.where(TodoDoneDataDao.Properties.ThingId.eq(id)).list();
    delete(list);
  }

  @Override
  public List<TodoAndSortData> getSortTodoList(String startTime) {
    List<TodoAndSortData> resultList = new ArrayList<>();
    Cursor cursor = null;
    try {
      // Column names come from the generated Properties, but the table names are literal. The
      // filter is >=, unlike the gt in getTodoList, so a row created exactly at startTime is
      // included here. The left join keeps rows whose task no longer exists, with a NULL sort
      // column.
      String sql = "select t1." + TodoDoneDataDao.Properties.Id.columnName + ","
        + "t1." + TodoDoneDataDao.Properties.ThingId.columnName + ","
        + "t2." + ThingDao.Properties.SortID.columnName + " "
        + "from TODO_DONE_DATA t1 left join THING t2 on t1." + TodoDoneDataDao.Properties.ThingId.columnName + " = t2." + ThingDao.Properties.Id.columnName
        + " where t1." + TodoDoneDataDao.Properties.CreateTime.columnName + " >= ?";

      Log.i("xx", "-----sql:" + sql);
      cursor = TomatoApplication.getDaoSession().getDatabase().rawQuery(sql, new String[]{startTime});
      // An empty result skips the loop, and the list comes back empty.
      if (null != cursor && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          TodoAndSortData data = new TodoAndSortData();
          long tododataId = cursor.getLong(cursor.getColumnIndex(TodoDoneDataDao.Properties.Id.columnName));
          long thingId = cursor.getLong(cursor.getColumnIndex(TodoDoneDataDao.Properties.ThingId.columnName));
          long sortId = cursor.getLong(cursor.getColumnIndex(ThingDao.Properties.SortID.columnName));
          data.setTodoDataId(tododataId);
          data.setThingId(thingId);
          data.setSortId(sortId);
          resultList.add(data);
        }
      }
    } catch (Exception e) {
      // on a failed query, return whatever was read so far
      return resultList;
    } finally {
      // Closing in finally releases the cursor on both the normal and the exception path.
      if (null != cursor) {
        cursor.close();
      }
    }
    return resultList;
  }
}
