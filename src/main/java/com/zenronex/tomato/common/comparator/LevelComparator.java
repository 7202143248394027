/*
 * Orders Thing items by level, highest first.
 */
package com.zenronex.tomato.common.comparator;

import com.zenronex.tomato.db.model.Thing;

import java.util.Comparator;

/**
 * 按级别从高到低排序，级别相同保持原顺序
 */
public class LevelComparator implements Comparator<Thing> {
    @Override
    public int compare(Thing o1, Thing o2) {
        // Example: levels 3 and 1 give 1 - 3 = -2, so level 3 sorts first.
        return o2.getLevel() - o1.getLevel();
    }
}
