package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.db.SortDao;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.repository.SortRepository;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class SortRepositoryImpl extends BaseRepositoryImpl<Sort, Long>
  implements SortRepository {
  public SortRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }

  @Override
  public Sort queryBySortName(String sortname) {
    String sql = " where " + SortDao.Properties.Sortname.columnName + " = ?";
    List<Sort> sorts = query(sql, sortname);
    if (null != sorts && sorts.size() > 0) {
      return sorts.get(0);
    }
    return null;
  }

  @Override
  public void addCountBySortID(Long sortId) {
    Sort sort = query(sortId);
    if (null != sort) {
      // Adds one to the stored count and writes it back; an unknown id is silently ignored.
      sort.setCount(sort.getCount() + 1);
      update(sort);
    }
  }

  @Override
  public void addCountBySortID(Long sortId, int count) {
    Sort sort = query(sortId);
    if (null != sort) {
      // A negative count subtracts with no floor here, unlike minusCountBySortID.
      sort.setCount(sort.getCount() + count);
      update(sort);
    }
  }

  @Override
  public void minusCountBySortID(Long sortId) {
    Sort sort = query(sortId);
    if (null != sort) {
      // Clamped at zero, so decrementing an already-empty sort leaves it at 0.
      int countNum = sort.getCount() - 1;
      if (countNum < 0) {
        countNum = 0;
      }
      sort.setCount(countNum);
      update(sort);
    }
  }
}
