/*
 * Declares the FocusTimeData repository, keyed by Long, with per-date lists and focus-time totals
 * for a day, a range, or everything.
 */
package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.db.model.FocusTimeData;

import java.util.List;

public interface FocusTimeDataRepository extends BaseRepository<FocusTimeData, Long> {

    List<FocusTimeData> getFocusTimeList(String date);

    int getFocusTime(String date);

    int getFocusTime(String start, String end);

    int getTotalFocusTime();
}
