/*
 * Gives Plan rows the base repository's generic operations over a Long key and adds nothing of its
 * own.
 */
package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.db.model.Plan;
import com.zenronex.tomato.db.repository.PlanRepository;

import org.greenrobot.greendao.AbstractDao;

public class PlanRepositoryImpl extends BaseRepositoryImpl<Plan, Long>
  implements PlanRepository {

  public PlanRepositoryImpl(AbstractDao mDao) {
    super(mDao);
  }
}
