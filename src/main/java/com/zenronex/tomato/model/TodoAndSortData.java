/*
 * Links one completion record to its thing and that thing's list. All ids default to 0, and only
 * sortId can be read back.
 */
package com.zenronex.tomato.model;

/**
 * 完成记录与其事项所属清单的对应（统计页按清单分组用）
 */
public class TodoAndSortData {
    private long todoDataId;
    private long thingId;
    private long sortId;

    public void setTodoDataId(long todoDataId) {
        this.todoDataId = todoDataId;
    }

    public void setThingId(long thingId) {
        this.thingId = thingId;
    }

    public long getSortId() {
        return sortId;
    }

    public void setSortId(long sortId) {
        this.sortId = sortId;
    }
}
