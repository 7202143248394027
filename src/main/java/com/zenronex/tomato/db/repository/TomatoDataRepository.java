/*
 * Declares TomatoData queries: the list for one date and counts for a date, a range, or all
 * records.
 */
package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.db.model.TomatoData;

import java.util.List;

public interface TomatoDataRepository extends BaseRepository<TomatoData, Long> {

    List<TomatoData> getTomatoList(String date);

    int getTomatoCount(String date);

    int getTomatoCount(String start, String end);

    int getTotalCount();
}
