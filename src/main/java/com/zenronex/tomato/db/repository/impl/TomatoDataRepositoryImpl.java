/*
 * Counts TomatoData rows in total or by a CreateTime window and lists the rows after a start time.
 * Each query uses the base repository's queryBuilder or queryAll, and every count is the size of
 * the loaded list.
 */
package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.db.TomatoDataDao;
import com.zenronex.tomato.db.model.TomatoData;
import com.zenronex.tomato.db.repository.TomatoDataRepository;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class TomatoDataRepositoryImpl extends BaseRepositoryImpl<TomatoData, Long>
  implements TomatoDataRepository {
  public TomatoDataRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }

  @Override
  public int getTomatoCount(String startTime) {
    QueryBuilder<TomatoData> qb = queryBuilder();
    // gt is strict, so a row at exactly startTime is not counted.
    List<TomatoData> list = qb.where(TomatoDataDao.Properties.CreateTime.gt(startTime)).list();
    return list.size();
  }

  @Override
  public int getTomatoCount(String startTime, String endTime) {
    QueryBuilder<TomatoData> qb = queryBuilder();
    // gt excludes startTime and le includes endTime, so adjacent windows count each row once.
    List<TomatoData> list = qb.where(TomatoDataDao.Properties.CreateTime.gt(startTime),
      TomatoDataDao.Properties.CreateTime.le(endTime)).list();
    return list.size();
  }

  @Override
  public int getTotalCount() {
    // Every row is loaded just to take the list size.
    List<TomatoData> list = queryAll();
    return list.size();
  }

  @Override
  public List<TomatoData> getTomatoList(String startTime) {
    QueryBuilder<TomatoData> qb = queryBuilder();
    return qb.where(TomatoDataDao.Properties.CreateTime.gt(startTime)).list();
  }
}
