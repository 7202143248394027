package com.zenronex.tomato.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.don.pieviewlibrary.LinePieView;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.db.repository.TodoDoneDataRepository;
import com.zenronex.tomato.event.TodoDoneEvent;
import com.zenronex.tomato.model.TodoAndSortData;
import com.zenronex.tomato.view.chart.LineChart;
import com.zenronex.tomato.view.chart.LineChartData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodoChartFragment extends BaseFragment {

    /**
     * The chart modes and the list modes share the values 0, 1 and 2, but separate fields hold
     * them, so the chart and the pie switch independently.
     */
    private static final int TODO_DAY_MODE = 0;
    private static final int TODO_LIST_TODAY_MODE = 0;

    private static final int TODO_WEEK_MODE = 1;
    private static final int TODO_LIST_THIS_WEEK_MODE = 1;

    private static final int TODO_MONTH_MODE = 2;
    private static final int TODO_LIST_THIS_MONTH_MODE = 2;
    private LineChart mLineChartTodo;
    private TextView mTvTodayTodo;
    private TextView mTvThisWeekTodo;
    private TextView mTvTotalTodo;
    private RadioGroup mRgTodo;
    /**
     * The three date windows are computed once in onActivityCreated and stay fixed until the view
     * is created again.
     */
    private List<String> mLast7Days;
    private List<String> mLast7Weeks;
    private List<String> mLast7Month;
    /**
     * Both modes start on the day view and are remembered across refreshes, so resetData redraws
     * whatever the user last picked.
     */
    private int mTodoMode = TODO_DAY_MODE;
    private int mTodoListMode = TODO_LIST_TODAY_MODE;
    private TodoDoneDataRepository mTodoDoneDataRepository;

    /**
     * The same list instance is cleared and refilled by each show method before it is handed to
     * the chart.
     */
    private List<LineChartData> mChartData = new ArrayList<>();
    /**
     * Captured once for the counters. The pie's date is instead read fresh from DateUtil on every
     * call.
     */
    private String mTodayDate;
    private String mThisWeekBeginDate;
    private LinePieView mLinePieView;
    private RadioGroup mRgList;
    private TextView mTvNoData;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_chart, null);
        mLineChartTodo = view.findViewById(R.id.line_chart_todo);
        mTvTodayTodo = view.findViewById(R.id.tv_today_todo);
        mTvThisWeekTodo = view.findViewById(R.id.tv_this_week_todo);
        mTvTotalTodo = view.findViewById(R.id.tv_total_todo);
        mRgTodo = view.findViewById(R.id.rg_todo);
        mLinePieView = view.findViewById(R.id.pieView);
        mRgList = view.findViewById(R.id.rg_list);
        mTvNoData = view.findViewById(R.id.tv_list_no_data);
        mRgTodo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mode is stored before drawing, so a later resetData redraws the same period.
                switch (checkedId){
                    case R.id.rb_todo_month:{
                        mTodoMode = TODO_MONTH_MODE;
                        showTodoMonth();
                        break;
                    }
                    case R.id.rb_todo_day: {
                        mTodoMode = TODO_DAY_MODE;
                        showTodoDays();
                        break;
                    }
                    case R.id.rb_todo_week:{
                        mTodoMode = TODO_WEEK_MODE;
                        showTodoWeeks();
                        break;
                    }
                }
            }
        });

        mRgList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice passes a start string to showTodoList: today's date, this week's
                // first day, or the current month.
                switch (checkedId){
                    case R.id.rb_list_day:{
                        mTodoListMode = TODO_LIST_TODAY_MODE;
                        showTodoList(DateUtil.getCurrentDate());
                        break;
                    }
                    case R.id.rb_list_week:{
                        mTodoListMode = TODO_LIST_THIS_WEEK_MODE;
                        showTodoList(DateUtil.getThisWeekBeginDate());
                        break;
                    }
                    case R.id.rb_list_month:{
                        mTodoListMode = TODO_LIST_THIS_MONTH_MODE;
                        showTodoList(DateUtil.getCurrentMonth());
                        break;
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so a view built again registers
        // again.
        EventBus.getDefault().register(this);
        // The repository and date windows must be set before resetData, which reads all of them.
        mTodoDoneDataRepository = RepositoryFactory.getInstance().getTodoDoneDataRepository();
        mLast7Days = DateUtil.getLast7Days();
        mLast7Weeks = DateUtil.getLast7Weeks();
        mLast7Month = DateUtil.getLast7Month();
        mTodayDate = DateUtil.getCurrentDate();
        mThisWeekBeginDate = DateUtil.getThisWeekBeginDate();
        resetData();


    }


    @Subscribe
    public void onEventMainThread(TodoDoneEvent event){
        // Fetched again: a restored backup reopens the database with new repositories.
        mTodoDoneDataRepository = RepositoryFactory.getInstance().getTodoDoneDataRepository();
        resetData();
    }

    private void resetData() {
        // The today and this-week counters call the same one-argument getTodoCount, with today's
        // date and the week's start date respectively. The total comes from getTotalCount.
        mTvTodayTodo.setText(String.valueOf(mTodoDoneDataRepository.getTodoCount(mTodayDate)));
        mTvThisWeekTodo.setText(String.valueOf(mTodoDoneDataRepository.getTodoCount(mThisWeekBeginDate)));
        mTvTotalTodo.setText(String.valueOf(mTodoDoneDataRepository.getTotalCount()));
        switch (mTodoMode){
            case TODO_DAY_MODE:{
                showTodoDays();
                break;
            }
            case TODO_WEEK_MODE:{
                showTodoWeeks();
                break;
            }
            case TODO_MONTH_MODE:{
                showTodoMonth();
                break;
            }
        }
        // The pie follows its own mode, separately from the line chart above.
        switch (mTodoListMode){
            case TODO_LIST_TODAY_MODE:{
                showTodoList(DateUtil.getCurrentDate());
                break;
            }
            case TODO_LIST_THIS_WEEK_MODE:{
                showTodoList(DateUtil.getThisWeekBeginDate());
                break;
            }
            case TODO_LIST_THIS_MONTH_MODE:{
                showTodoList(DateUtil.getCurrentMonth());
                break;
            }
        }

    }

    private void showTodoList(String dateTime) {
        List<TodoAndSortData> todoAndSortDatas = mTodoDoneDataRepository.getSortTodoList(dateTime);
        // A null or empty result hides the pie and shows the no-data text instead.
        if(todoAndSortDatas != null && todoAndSortDatas.size() != 0){
            mTvNoData.setVisibility(View.GONE);
            mLinePieView.setVisibility(View.VISIBLE);
            // LinkedHashMap keeps sort ids in order of first appearance, so the slices follow the
            // repository's order.
            Map<Long, List<TodoAndSortData>> map = new LinkedHashMap<>();
            for (TodoAndSortData data : todoAndSortDatas) {
                if(map.containsKey(data.getSortId())){
                    map.get(data.getSortId()).add(data);
                }else {
                    List<TodoAndSortData> list = new ArrayList<>();
                    list.add(data);
                    map.put(data.getSortId(), list);
                }
            }
            List<Integer> countList = new ArrayList<>();
            List<String> sortList = new ArrayList<>();
            List<Integer> colorList = new ArrayList<>();
            for (Long sortId : map.keySet()) {
                // Sort ids missing from TomatoApplication.sortMap are skipped in all three lists
                // together, so counts, names and colors stay index-aligned.
                if(TomatoApplication.sortMap.containsKey(sortId)){
                    countList.add(map.get(sortId).size());
                    sortList.add(TomatoApplication.sortMap.get(sortId));
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so each sortColorMap value must be a valid color string.
                    colorList.add(Color.parseColor(TomatoApplication.sortColorMap.get(sortId)));
                }
            }
            // The pie takes primitive and String arrays, so each list is copied out element by
            // element.
            int[] counts = new int[countList.size()];
            for (int i = 0; i < countList.size(); i++) {
                counts[i] = countList.get(i);
            }
            String[] sorts = new String[sortList.size()];
            for (int i = 0; i < sortList.size(); i++) {
                sorts[i] = sortList.get(i);
            }
            int [] colors = new int[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                colors[i] = colorList.get(i);
            }
            mLinePieView.setData(counts,sorts,colors);
        }else {
            mTvNoData.setVisibility(View.VISIBLE);
            mLinePieView.setVisibility(View.GONE);
        }

    }

    /**
     * Counts completions per calendar day for the seven entries of mLast7Days, with days that have
     * none drawn as 0.
     */
    private void showTodoDays() {
        mChartData.clear();
        // The first entry of mLast7Days is passed as the query start, and every returned row is
        // then bucketed locally.
        List<TodoDoneData> todoDataList = mTodoDoneDataRepository.getTodoList(mLast7Days.get(0));
        Map<String, Integer> map = new HashMap<>();
        for (TodoDoneData data : todoDataList) {
            // The key is the part of createTime before the first space. It matches only if it has
            // the same "yyyy-MM-dd" form as the mLast7Days entries; other rows count toward no
            // point.
            String[] split = data.getCreateTime().split(" ");
            String keyTime = split[0];
            if(map.containsKey(keyTime)){
                map.put(keyTime, map.get(keyTime).intValue() + 1);
            }else {
                map.put(keyTime, 1);
            }
        }
        // Points follow mLast7Days' order, so the chart's left-to-right order is that list's
        // order.
        for (int i = 0; i < mLast7Days.size(); i++) {
            LineChartData data = new LineChartData();
            String s = mLast7Days.get(i);
            if(map.containsKey(s)){
                data.setPoint(map.get(s));
            }else {
                data.setPoint(0);
            }
            // The label is the text after the last '-', with one leading zero removed: a date
            // ending "-08" becomes "8", and one ending "-10" stays "10".
            String item = s.substring(s.lastIndexOf('-') + 1);
            if(item.startsWith("0")){
                item = item.substring(item.indexOf('0') + 1);
            }
            data.setItem(item);
            mChartData.add(data);
        }
        mLineChartTodo.setData(mChartData);
    }

    private void showTodoWeeks() {
        mChartData.clear();
        // Starts at 1 because each point covers the span from the day after the previous boundary
        // to the end of this one. 8 boundaries give 7 points.
        for (int i = 1; i < mLast7Weeks.size(); i++) {
            LineChartData data = new LineChartData();
            String s = mLast7Weeks.get(i);
            // Both boundaries carry " 23:59:59", so each query spans the end of one boundary day
            // to the end of the next.
            String beforeDate = mLast7Weeks.get(i - 1) + " 23:59:59";
            String endDate = mLast7Weeks.get(i) + " 23:59:59";
            data.setPoint(mTodoDoneDataRepository.getTodoCount(beforeDate, endDate));
            // Drops the year, then trims one leading zero from month and day: "yyyy-05-08" becomes
            // "05-08", then "5.8". Each entry must contain two '-' separators, or split[1] fails.
            String item = s.substring(s.indexOf('-') + 1);
            String[] split = item.split("-");
            String month = split[0];
            String day = split[1];

            if(month.startsWith("0")){
                month = month.substring(month.indexOf('0') + 1);
            }
            if(day.startsWith("0")){
                day = day.substring(day.indexOf('0') + 1);
            }
            item = month + "." +day;

            data.setItem(item);
            mChartData.add(data);
        }
        mLineChartTodo.setData(mChartData);
    }

    /**
     * Counts completions per month for the seven entries of mLast7Month, drawing 0 for months with
     * none.
     */
    private void showTodoMonth() {
        mChartData.clear();
        // The first month entry is the query start, and the rows are bucketed by month locally.
        List<TodoDoneData> todoDataList = mTodoDoneDataRepository.getTodoList(mLast7Month.get(0));
        Map<String, Integer> map = new HashMap<>();
        for (TodoDoneData data : todoDataList) {
            String[] split = data.getCreateTime().split(" ");
            String day = split[0];
            // Cutting at the last '-' turns a "yyyy-MM-dd" date part into a "yyyy-MM" key,
            // matching the mLast7Month format.
            String key = day.substring(0, day.lastIndexOf('-'));
            if(map.containsKey(key)){
                map.put(key, map.get(key).intValue() + 1);
            }else {
                map.put(key, 1);
            }
        }
        for (int i = 0; i < mLast7Month.size(); i++) {
            LineChartData data = new LineChartData();
            String s = mLast7Month.get(i);
            if(map.containsKey(s)){
                data.setPoint(map.get(s));
            }else {
                data.setPoint(0);
            }
            // The label keeps only the month, with a leading zero trimmed and 月 added: "yyyy-05"
            // becomes "5月", and "yyyy-12" becomes "12月".
            String item = s.substring(s.indexOf('-') + 1);
            if(item.startsWith("0")){
                item = item.substring(item.indexOf('0') + 1);
            }
            item += "月";
            data.setItem(item);
            mChartData.add(data);
        }
        mLineChartTodo.setData(mChartData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated, so events stop reaching this fragment
        // once its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
