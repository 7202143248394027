/*
 * Keeps the task lists (Sort rows): looks one up by name, raises or lowers its count, and returns
 * all of them in an order the user chose. That order is not in the database. saveOrder writes the
 * ids as one string to shared preferences through SPUtils, and queryAll reads that string back and
 * sorts the rows by it.
 */
package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.SortDao;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.repository.SortRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class SortRepositoryImpl extends BaseRepositoryImpl<Sort, Long>
  implements SortRepository {
  // The ids of the lists in the order the user dragged them into, joined by commas.
  private static final String KEY_SORT_ORDER = "key_sort_order";

  public SortRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }

  @Override
  public Sort queryBySortName(String sortname) {
    // The name is bound as a parameter rather than joined into the SQL; when several rows share it
    // only the first returned is used, and no match gives null.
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
      sort.setCount(sort.getCount() + 1);
      update(sort);
    }
  }

  @Override
  public void addCountBySortID(Long sortId, int count) {
    Sort sort = query(sortId);
    if (null != sort) {
      // The count is added as given, so a negative count lowers it with no clamp at zero.
      sort.setCount(sort.getCount() + count);
      update(sort);
    }
  }

  @Override
  public void minusCountBySortID(Long sortId) {
    Sort sort = query(sortId);
    if (null != sort) {
      // Clamped so that decrementing a count of 0 leaves 0.
      int countNum = sort.getCount() - 1;
      if (countNum < 0) {
        countNum = 0;
      }
      sort.setCount(countNum);
      update(sort);
    }
  }

  @Override
  public List<Sort> queryAll() {
    final List<String> order = Arrays.asList(((String) SPUtils.getObject(KEY_SORT_ORDER, "")).split(","));
    List<Sort> sorts = super.queryAll();
    // A stable sort: the lists not in the order keep their id order after the others.
    Collections.sort(sorts, new Comparator<Sort>() {
      @Override
      public int compare(Sort a, Sort b) {
        return Integer.compare(position(order, a), position(order, b));
      }
    });
    return sorts;
  }

  /**
   * Ids missing from the saved order map to Integer.MAX_VALUE and sort after every listed id;
   * Integer.compare avoids the overflow a subtraction would give. With order "5,2", id 5 ranks 0,
   * id 2 ranks 1 and id 7 ranks MAX_VALUE.
   */
  private static int position(List<String> order, Sort sort) {
    int position = order.indexOf(String.valueOf(sort.getId()));
    return position < 0 ? Integer.MAX_VALUE : position;
  }

  @Override
  public void saveOrder(List<Sort> sorts) {
    StringBuilder order = new StringBuilder();
    for (Sort sort : sorts) {
      // A comma goes only between ids, so ids 5, 2, 7 give "5,2,7", the form queryAll splits.
      order.append(order.length() == 0 ? "" : ",").append(sort.getId());
    }
    SPUtils.putObject(KEY_SORT_ORDER, order.toString());
  }
}
