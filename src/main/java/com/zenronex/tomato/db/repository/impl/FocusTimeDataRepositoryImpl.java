/*
 * Adds up the focus time stored on FocusTimeData rows, either over every row or over rows whose
 * CreateTime falls after a start or inside a start–end window, and lists the rows after a start.
 * Each query is built with greenDAO's QueryBuilder from the base repository. The totals are summed
 * in Java over the loaded rows rather than in SQL.
 */
package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.db.FocusTimeDataDao;
import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.repository.FocusTimeDataRepository;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class FocusTimeDataRepositoryImpl extends BaseRepositoryImpl<FocusTimeData, Long>
  implements FocusTimeDataRepository {

  public FocusTimeDataRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }

  @Override
  public int getFocusTime(String startTime) {
    // gt is strict, so a row whose CreateTime equals startTime is not counted.
    QueryBuilder<FocusTimeData> qb = queryBuilder();
    List<FocusTimeData> list = qb.where(FocusTimeDataDao.Properties.CreateTime.gt(startTime)).list();
    int count = 0;
    for (FocusTimeData data : list) {
      count += data.getFocusTime();
    }
    return count;
  }

  @Override
  public int getFocusTime(String startTime, String endTime) {
    QueryBuilder<FocusTimeData> qb = queryBuilder();
    // The window is half-open: gt leaves out startTime and le keeps endTime, so two windows
    // sharing a boundary never count the same row twice.
    List<FocusTimeData> list = qb.where(FocusTimeDataDao.Properties.CreateTime.gt(startTime),
      FocusTimeDataDao.Properties.CreateTime.le(endTime)).list();
    int count = 0;
    for (FocusTimeData data : list) {
      count += data.getFocusTime();
    }
    return count;
  }

  @Override
  public int getTotalFocusTime() {
    List<FocusTimeData> list = queryAll();
    // With no rows the loop never runs and the total stays 0.
    int count = 0;
    for (FocusTimeData data : list) {
      count += data.getFocusTime();
    }
    return count;
  }

  @Override
  public List<FocusTimeData> getFocusTimeList(String startTime) {
    QueryBuilder<FocusTimeData> qb = queryBuilder();
    return qb.where(FocusTimeDataDao.Properties.CreateTime.gt(startTime)).list();
  }
}
