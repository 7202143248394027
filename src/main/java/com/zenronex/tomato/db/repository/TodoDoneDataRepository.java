package com.zenronex.tomato.db.repository;

import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.model.TodoAndSortData;

import java.util.List;

public interface TodoDoneDataRepository extends BaseRepository<TodoDoneData, Long> {

    List<TodoDoneData> getTodoList(String date);

    List<TodoAndSortData> getSortTodoList(String date);

    int getTodoCount(String date);

    int getTodoCount(String start, String end);

    int getTotalCount();

    void deleteByThingId(long id);
}
