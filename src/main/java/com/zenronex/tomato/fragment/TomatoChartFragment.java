/*
 * Shows statistics for two measures, tomato counts and focus time, each as a line chart with a
 * day, week or month view and three summary figures. onCreateView binds the views and wires two
 * radio groups; each change stores that chart's mode and redraws only that chart.
 * onActivityCreated gets the repositories and the date lists and dates from DateUtil, then
 * resetData fills all six figures and redraws both charts in their stored modes. A FocusEvent runs
 * resetData again. Day and month views group fetched records by the date part of their creation
 * time, while week views query the repository once per span.
 */
package com.zenronex.tomato.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.model.TomatoData;
import com.zenronex.tomato.db.repository.FocusTimeDataRepository;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.db.repository.TomatoDataRepository;
import com.zenronex.tomato.event.FocusEvent;
import com.zenronex.tomato.view.chart.LineChart;
import com.zenronex.tomato.view.chart.LineChartData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 统计
 */
public class TomatoChartFragment extends BaseFragment {

    /**
     * The tomato and focus time modes have separate constants with the same values 0 to 2, so each
     * chart keeps its own mode and the two radio groups switch independently.
     */
    private static final int TOMATO_DAY_MODE = 0;
    private static final int TOMATO_WEEK_MODE = 1;
    private static final int TOMATO_MONTH_MODE = 2;
    private static final int FOCUS_TIME_DAY_MODE = 0;
    private static final int FOCUS_TIME_WEEK_MODE = 1;
    private static final int FOCUS_TIME_MONTH_MODE = 2;
    private RadioGroup mRGTomato;
    private RadioGroup mRGFocusTime;
    private LineChart mLineChartTomato;
    private LineChart mLineChartTime;
    private TextView mTvTodayTomato;
    private TextView mTvThisWeekTomato;
    private TextView mTvTotalTomato;
    private TextView mTvFocusTime;
    private TextView mTvThisWeekFocusTime;
    private TextView mTvTotalFocusTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tomato_chart, null);
        mLineChartTomato = view.findViewById(R.id.line_chart_tomato);
        mLineChartTime = view.findViewById(R.id.line_chart_time);
        mRGTomato = view.findViewById(R.id.rg_tomato);
        mRGFocusTime = view.findViewById(R.id.rg_focus_time);
        mTvTodayTomato = view.findViewById(R.id.tv_today_tomato);
        mTvThisWeekTomato = view.findViewById(R.id.tv_this_week_tomato);
        mTvTotalTomato = view.findViewById(R.id.tv_total_tomato);
        mTvFocusTime = view.findViewById(R.id.tv_today_focus_time);
        mTvThisWeekFocusTime = view.findViewById(R.id.tv_this_week_focus_time);
        mTvTotalFocusTime = view.findViewById(R.id.tv_total_focus_time);
        // Storing the mode before drawing lets a later resetData redraw the same period. An id
        // that matches no case leaves both the mode and the chart unchanged.
        mRGTomato.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_tomato_day:
                        mTomatoMode = TOMATO_DAY_MODE;
                        showTomatoDays();
                        break;
                    case R.id.rb_tomato_week:
                        mTomatoMode = TOMATO_WEEK_MODE;
                        showTomatoWeeks();
                        break;
                    case R.id.rb_tomato_month:
                        mTomatoMode = TOMATO_MONTH_MODE;
                        showTomatoMonth();
                        break;
                }
            }
        });
        // Mirrors the tomato listener but writes mFocusTimeMode and redraws only the focus time
        // chart.
        mRGFocusTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_focus_time_day:
                        mFocusTimeMode = FOCUS_TIME_DAY_MODE;
                        showFoucusTimeDays();
                        break;
                    case R.id.rb_focus_time_week:
                        mFocusTimeMode = FOCUS_TIME_WEEK_MODE;
                        showFoucusTimeWeeks();
                        break;
                    case R.id.rb_focus_time_month:
                        mFocusTimeMode = FOCUS_TIME_MONTH_MODE;
                        showFoucusTimeMonth();
                        break;
                }
            }
        });
        return view;
    }

    /**
     * These lists are reused. Each show method clears its list and hands the same instance to its
     * chart, so mTomatoChartData belongs only to the tomato chart and mFocusTimeChartData only to
     * the focus time chart.
     */
    private List<LineChartData> mTomatoChartData = new ArrayList<>();
    private List<LineChartData> mFocusTimeChartData = new ArrayList<>();
    private TomatoDataRepository mTomatoDataRepository;
    private FocusTimeDataRepository mFocusTimeDataRepository;
    private List<String> mLast7Days;
    private List<String> mLast7Weeks;
    private List<String> mLast7Month;
    /**
     * Both charts start in day mode, so resetData draws the daily views until a radio button
     * changes a mode.
     */
    private int mTomatoMode = TOMATO_DAY_MODE;
    private int mFocusTimeMode = FOCUS_TIME_DAY_MODE;
    /**
     * Set once in onActivityCreated, like the three date lists. A FocusEvent refreshes the
     * repositories but reuses these values.
     */
    private String mTodayDate;
    private String mThisWeekBeginDate;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so a view built again registers
        // again. A FocusEvent that arrives in between refreshes every figure and both charts.
        EventBus.getDefault().register(this);
        mTomatoDataRepository = RepositoryFactory.getInstance().getTomatoDataRepository();
        mFocusTimeDataRepository = RepositoryFactory.getInstance().getFocusTimeDataRepository();
        mLast7Days = DateUtil.getLast7Days();
        mLast7Weeks = DateUtil.getLast7Weeks();
        mLast7Month = DateUtil.getLast7Month();
        mTodayDate = DateUtil.getCurrentDate();
        mThisWeekBeginDate = DateUtil.getThisWeekBeginDate();
        // Must come after the repositories, date lists and dates are assigned, since resetData
        // reads all of them. It also writes to the views bound in onCreateView, which runs earlier
        // in the fragment lifecycle.
        resetData();
    }

    /**
     * With no thread mode given, EventBus delivers on the thread that posts the event, so the
     * views are updated on whichever thread posts the FocusEvent.
     */
    @Subscribe
    public void onEventMainThread(FocusEvent focusEvent) {
        // Fetched again: a restored backup reopens the database with new repositories.
        mTomatoDataRepository = RepositoryFactory.getInstance().getTomatoDataRepository();
        mFocusTimeDataRepository = RepositoryFactory.getInstance().getFocusTimeDataRepository();
        // Only the repositories change here; the figures and charts are rebuilt from the cached
        // date lists and dates.
        resetData();
    }

    private void resetData() {
        // The today and this-week figures both call the one-argument getTomatoCount, with today's
        // date and with the week's begin date.
        mTvTodayTomato.setText(String.valueOf(mTomatoDataRepository.getTomatoCount(mTodayDate)));
        mTvThisWeekTomato.setText(
                String.valueOf(mTomatoDataRepository.getTomatoCount(mThisWeekBeginDate)));
        mTvTotalTomato.setText(String.valueOf(mTomatoDataRepository.getTotalCount()));
        mTvFocusTime
                .setText(String.valueOf(mFocusTimeDataRepository.getFocusTime(mTodayDate)));
        mTvThisWeekFocusTime.setText(String.valueOf(mFocusTimeDataRepository.getFocusTime(mThisWeekBeginDate)));
        mTvTotalFocusTime
                .setText(String.valueOf(mFocusTimeDataRepository.getTotalFocusTime()));
        // All three mode values have a case, so every resetData redraws the tomato chart in
        // whichever period the user last picked.
        switch (mTomatoMode) {
            case TOMATO_DAY_MODE:
                showTomatoDays();
                break;
            case TOMATO_WEEK_MODE:
                showTomatoWeeks();
                break;
            case TOMATO_MONTH_MODE:
                showTomatoMonth();
                break;
        }
        // Same dispatch for the focus time chart, which uses its own mode.
        switch (mFocusTimeMode) {
            case FOCUS_TIME_DAY_MODE:
                showFoucusTimeDays();
                break;
            case FOCUS_TIME_WEEK_MODE:
                showFoucusTimeWeeks();
                break;
            case FOCUS_TIME_MONTH_MODE:
                showFoucusTimeMonth();
                break;
        }
    }

    private void showTomatoDays() {
        mTomatoChartData.clear();
        // The first entry of mLast7Days is passed to the repository. Records are then matched by
        // their date part, so mLast7Days entries must use the same "yyyy-MM-dd" form.
        List<TomatoData> tomatoList =
                mTomatoDataRepository.getTomatoList(mLast7Days.get(0));
        Map<String, Integer> map = new HashMap<>();
        for (TomatoData tomato : tomatoList) {
            // 2016-11-25 11:23:12
            String createTime = tomato.getCreateTime().split(" ")[0];
            // Counts records per day: three records dated 2016-11-25 leave the map holding 3 for
            // that key.
            if (map.containsKey(createTime)) {
                int count = map.get(createTime) + 1;
                map.put(createTime, count);
            } else {
                map.put(createTime, 1);
            }
        }
        // One point per entry of mLast7Days, in list order. A day with no records gets 0, and a
        // map key that matches no entry is never drawn.
        for (int i = 0; i < mLast7Days.size(); i++) {
            LineChartData lineChartData = new LineChartData();
            String day = mLast7Days.get(i);
            if (map.containsKey(day)) {
                lineChartData.setPoint(map.get(day));
            } else {
                lineChartData.setPoint(0);
            }
            // The label is the day of month without a leading zero: "2016-11-05" gives "05" and
            // then "5", while "2016-11-25" stays "25". Because the string starts with "0",
            // indexOf('0') is 0 and only that first character is dropped.
            String dayOfMonth = day.substring(day.lastIndexOf('-') + 1);
            if (dayOfMonth.startsWith("0")) {
                dayOfMonth = dayOfMonth.substring(dayOfMonth.indexOf('0') + 1);
            }
            lineChartData.setItem(dayOfMonth);
            mTomatoChartData.add(lineChartData);
        }
        mLineChartTomato.setData(mTomatoChartData);
    }

    private void showFoucusTimeDays() {
        mFocusTimeChartData.clear();
        // The same fetch-and-group pass as the tomato day view, but it sums each record's focus
        // time instead of counting records.
        List<FocusTimeData> focusTimeList =
                mFocusTimeDataRepository.getFocusTimeList(mLast7Days.get(0));
        Map<String, Integer> map = new HashMap<>();
        for (FocusTimeData focusTimeData : focusTimeList) {
            // 2016-11-25 11:23:12
            String createTime = focusTimeData.getCreateTime().split(" ")[0];
            // Sums per day: two records dated 2016-11-25 with focus times 25 and 30 give 55 for
            // that key.
            if (map.containsKey(createTime)) {
                int count = map.get(createTime) +
                        focusTimeData.getFocusTime();
                map.put(createTime, count);
            } else {
                map.put(createTime, focusTimeData.getFocusTime());
            }
        }
        // The points and labels follow showTomatoDays, so both day charts share the same x-axis
        // labels.
        for (int i = 0; i < mLast7Days.size(); i++) {
            LineChartData lineChartData = new LineChartData();
            String day = mLast7Days.get(i);
            if (map.containsKey(day)) {
                lineChartData.setPoint(map.get(day));
            } else {
                lineChartData.setPoint(0);
            }
            String dayOfMonth = day.substring(day.lastIndexOf('-') + 1);
            if (dayOfMonth.startsWith("0")) {
                dayOfMonth = dayOfMonth.substring(dayOfMonth.indexOf('0') + 1);
            }
            lineChartData.setItem(dayOfMonth);
            mFocusTimeChartData.add(lineChartData);
        }
        mLineChartTime.setData(mFocusTimeChartData);
    }

    private void showTomatoWeeks() {
        mTomatoChartData.clear();
        // Start at 1 because each point spans from the day after the previous boundary to the
        // current one, so n entries in mLast7Weeks give n - 1 points.
        for (int i = 1; i < mLast7Weeks.size(); i++) {
            LineChartData lineChartData = new LineChartData();
            String date = mLast7Weeks.get(i);
            // The previous boundary day belongs to the point before, so the span starts after its
            // last second.
            String startTime = mLast7Weeks.get(i - 1) + " " + "23:59:59";
            String endTime = mLast7Weeks.get(i) + " " + "23:59:59";
            // The count comes straight from the repository for each span. With boundaries
            // "2016-11-20" and "2016-11-27", the span is "2016-11-20 23:59:59" to "2016-11-27
            // 23:59:59".
            lineChartData.setPoint(mTomatoDataRepository.getTomatoCount(startTime, endTime));
            // The label drops the year and leading zeros: "2016-11-27" gives "11-27", split into
            // "11" and "27", then "11.27". "2016-03-06" gives "3.6".
            String info = date.substring(date.indexOf('-') + 1);
            String[] dataInfo = info.split("-");
            String month = dataInfo[0];
            String day = dataInfo[1];
            if (month.startsWith("0")) {
                month = month.substring(month.indexOf('0') + 1);
            }
            if (day.startsWith("0")) {
                day = day.substring(day.indexOf('0') + 1);
            }
            lineChartData.setItem(month + "." + day);
            mTomatoChartData.add(lineChartData);
        }
        mLineChartTomato.setData(mTomatoChartData);
    }

    private void showFoucusTimeWeeks() {
        mFocusTimeChartData.clear();
        for (int i = 1; i < mLast7Weeks.size(); i++) {
            LineChartData lineChartData = new LineChartData();
            String startTime = mLast7Weeks.get(i - 1) + " " + "23:59:59";
            // Same span as the tomato weeks chart: from the day after the previous boundary to the
            // end of the current boundary day.
            String endTime = mLast7Weeks.get(i) + " " + "23:59:59";
            // Each point is the repository's focus time total for the span, not a count of
            // records.
            lineChartData.setPoint(
                    mFocusTimeDataRepository.getFocusTime(startTime, endTime));
            // Builds the same "month.day" label as showTomatoWeeks from the current boundary date.
            String info = mLast7Weeks.get(i);
            info = info.substring(info.indexOf('-') + 1);
            String[] dataInfo = info.split("-");
            String month = dataInfo[0];
            String day = dataInfo[1];
            if (month.startsWith("0")) {
                month = month.substring(month.indexOf('0') + 1);
            }
            if (day.startsWith("0")) {
                day = day.substring(day.indexOf('0') + 1);
            }
            lineChartData.setItem(month + "." + day);
            mFocusTimeChartData.add(lineChartData);
        }
        mLineChartTime.setData(mFocusTimeChartData);
    }

    private void showTomatoMonth() {
        mTomatoChartData.clear();
        // Passes the first entry of mLast7Month to the repository. Records are then keyed by year
        // and month, so they can be matched against mLast7Month entries in "yyyy-MM" form.
        List<TomatoData> tomatoList = mTomatoDataRepository.getTomatoList(mLast7Month.get(0));
        Map<String, Integer> map = new HashMap<>();
        for (TomatoData tomato : tomatoList) {
            // 2016-11-25 11:23:12
            String createTime = tomato.getCreateTime().split(" ")[0];
            // Cuts off the day: "2016-11-25" becomes "2016-11", so all records in a month share
            // one key and are counted together.
            createTime = createTime.substring(0, createTime.lastIndexOf('-'));
            if (map.containsKey(createTime)) {
                int count = map.get(createTime) + 1;
                map.put(createTime, count);
            } else {
                map.put(createTime, 1);
            }
        }
        // One point per entry of mLast7Month, in list order; a month with no records gets 0.
        for (int i = 0; i < mLast7Month.size(); i++) {
            LineChartData lineChartData = new LineChartData();
            String yearMonth = mLast7Month.get(i);
            if (map.containsKey(yearMonth)) {
                lineChartData.setPoint(map.get(yearMonth));
            } else {
                lineChartData.setPoint(0);
            }
            // Keeps what follows the first dash and drops a leading zero: "2016-11" gives "11",
            // labelled "11月".
            String month = yearMonth.substring(yearMonth.indexOf('-') + 1);
            if (month.startsWith("0")) {
                month = month.substring(month.indexOf('0') + 1);
            }
            lineChartData.setItem(month + "月");
            mTomatoChartData.add(lineChartData);
        }
        mLineChartTomato.setData(mTomatoChartData);
    }

    private void showFoucusTimeMonth() {
        mFocusTimeChartData.clear();
        // Follows showTomatoMonth, but sums focus time per month instead of counting records.
        List<FocusTimeData> focusTimeList =
                mFocusTimeDataRepository.getFocusTimeList(mLast7Month.get(0));
        Map<String, Integer> map = new HashMap<>();
        for (FocusTimeData focusTimeData : focusTimeList) {
            // 2016-11-25 11:23:12
            String createTime = focusTimeData.getCreateTime().split(" ")[0];
            // Groups by "yyyy-MM" as the tomato month view does. Records of 20 and 40 in "2016-11"
            // sum to 60 for that month.
            createTime = createTime.substring(0, createTime.lastIndexOf('-'));
            if (map.containsKey(createTime)) {
                int count = map.get(createTime) +
                        focusTimeData.getFocusTime();
                map.put(createTime, count);
            } else {
                map.put(createTime, focusTimeData.getFocusTime());
            }
        }
        // Every month in the list gets a point, with 0 where no record fell in that month, so the
        // chart always has as many points as mLast7Month has entries.
        for (int i = 0; i < mLast7Month.size(); i++) {
            LineChartData lineChartData = new LineChartData();
            String yearMonth = mLast7Month.get(i);
            if (map.containsKey(yearMonth)) {
                lineChartData.setPoint(map.get(yearMonth));
            } else {
                lineChartData.setPoint(0);
            }
            // The month part of a year-month entry: "2016-03" gives "3月".
            String month = yearMonth.substring(yearMonth.indexOf('-') + 1);
            if (month.startsWith("0")) {
                month = month.substring(month.indexOf('0') + 1);
            }
            lineChartData.setItem(month + "月");
            mFocusTimeChartData.add(lineChartData);
        }
        mLineChartTime.setData(mFocusTimeChartData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the register call, so the bus stops delivering events once the fragment's
        // view is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
