package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.db.model.Sort;

import java.util.List;

/**
 * Sort repository, with lookup by name and a per-sort count that can be raised or lowered.
 */
public interface SortRepository extends BaseRepository<Sort, Long> {

    Sort queryBySortName(String key);

    /**
     * Single-step form; the overload below takes an explicit count.
     */
    void addCountBySortID(Long id);

    void addCountBySortID(Long id, int count);

    void minusCountBySortID(Long id);

    /**
     * Keeps the lists' order, which queryAll follows; lists not in it (new ones) come last.
     */
    void saveOrder(List<Sort> sorts);
}
