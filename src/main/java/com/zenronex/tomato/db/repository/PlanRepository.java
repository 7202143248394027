/*
 * Repository for Plan records keyed by Long, adding no queries of its own.
 */
package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.db.model.Plan;

public interface PlanRepository extends BaseRepository<Plan, Long> {
}
