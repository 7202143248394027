/*
 * Checks the statistics tab against records saved straight into the repositories: tomatoes, focus
 * minutes and done to-dos feed today and total counters, line charts and a pie of done to-dos per
 * list. Each test starts the app on its main screen through AppDriver, saves records whose times
 * come from time() or DateUtil, then selects tab 2 and idles so the tab reads them. Chart and pie
 * contents are read from the views' private fields by reflection and compared with "label:value"
 * lists built by week() and weeks().
 */
package com.zenronex.tomato.pomodoro;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.db.model.TomatoData;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.FocusEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.view.chart.LineChartData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The statistics tab counts tomatoes, focus minutes and done to-dos. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void chartsHoldTheLastSevenDaysAndThePieOnePartPerList() throws Exception {
        // Each test launches the app afresh, so the repositories start from what the app itself
        // creates at first start.
        Activity main = AppDriver.launchToMain();
        // Today, two days ago, and eight days ago, which only the totals count.
        int[] days = {0, 0, -2, -8};
        int[] minutes = {25, 10, 25, 25};
        // One tomato and one focus record per entry: the totals become 4 tomatoes and 25+10+25+25
        // = 85 minutes, and today's figures 2 tomatoes and 25+10 = 35 minutes.
        for (int i = 0; i < days.length; i++) {
            TomatoData tomato = new TomatoData();
            tomato.setCreateTime(time(days[i]));
            RepositoryFactory.getInstance().getTomatoDataRepository().save(tomato);
            FocusTimeData focus = new FocusTimeData();
            focus.setCreateTime(time(days[i]));
            focus.setFocusTime(minutes[i]);
            RepositoryFactory.getInstance().getFocusTimeDataRepository().save(focus);
        }
        Thing thing = new Thing();
        thing.setTitle("买菜");
        thing.setSortID(-1L);
        thing.setTomatoCount(1);
        thing.setMindTime(25);
        thing.setCreateDate(DateUtil.getCurrentDateTime());
        thing.setExpire(DateUtil.getCurrentDate());
        RepositoryFactory.getInstance().getThingRepository().save(thing);
        // The event is posted so the screen takes up the saved to-do; idle(0) then runs the queued
        // main-looper work, so its row exists before complete() searches the list.
        EventBus.getDefault().post(new ThingChangeEvent());
        AppDriver.idle(0);
        // Two to-dos are done today: the one saved above and one already on the home list at first
        // start.
        complete(main, "买菜");
        complete(main, "1.点击下方加号新建任务");
        // A done record dated two days back adds to the total and to the fifth chart point, but
        // not to today's count, giving 2 today and 3 in all.
        TodoDoneData old = new TodoDoneData();
        old.setThingId(thing.getId());
        old.setCreateTime(time(-2));
        RepositoryFactory.getInstance().getTodoDoneDataRepository().save(old);

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 is the statistics tab; idling lets it load its figures before they are read.
        AppDriver.idle(100);
        assertEquals("2", text(main, R.id.tv_today_tomato));
        assertEquals("4", text(main, R.id.tv_total_tomato));
        assertEquals("35", text(main, R.id.tv_today_focus_time));
        assertEquals("85", text(main, R.id.tv_total_focus_time));
        // Worked: index 6 is today (2 tomatoes), index 4 is two days ago (1); the record from
        // eight days ago lies outside the seven days and shows only in the total.
        assertEquals(week(0, 0, 0, 0, 1, 0, 2), points(main, R.id.line_chart_tomato));
        assertEquals(week(0, 0, 0, 0, 25, 0, 35), points(main, R.id.line_chart_time));
        assertEquals("2", text(main, R.id.tv_today_todo));
        assertEquals("3", text(main, R.id.tv_total_todo));
        assertEquals(week(0, 0, 0, 0, 1, 0, 2), points(main, R.id.line_chart_todo));
        // Two lists each have one part in the pie, listed by name with their counts in the same
        // order.
        assertEquals("[收集箱, 熟悉番茄清单] [1, 1]", pie(main));

        // A closed pomodoro and another done to-do refresh the figures.
        TomatoData tomato = new TomatoData();
        tomato.setCreateTime(time(0));
        RepositoryFactory.getInstance().getTomatoDataRepository().save(tomato);
        // The tomato is saved first and the event posted after, so the refresh the event triggers
        // sees it; today's count goes from 2 to 3.
        EventBus.getDefault().post(new FocusEvent());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        AppDriver.idle(100);
        // Completing a third to-do today brings today's done count to 3 and the second list's pie
        // count from 1 to 2.
        complete(main, "2.点击左侧方框完成任务");
        assertEquals("3", text(main, R.id.tv_today_tomato));
        assertEquals("3", text(main, R.id.tv_today_todo));
        assertEquals("[收集箱, 熟悉番茄清单] [1, 2]", pie(main));
    }

    @Test
    public void weekPointsCountTheSundayThatEndsAWeekOnce() throws Exception {
        Activity main = AppDriver.launchToMain();
        // The record sits at 10:00 on the Sunday at index 6, so it must show in one weekly point
        // only.
        List<String> sundays = DateUtil.getLast7Weeks();
        String time = sundays.get(6) + " 10:00:00";
        TomatoData tomato = new TomatoData();
        tomato.setCreateTime(time);
        RepositoryFactory.getInstance().getTomatoDataRepository().save(tomato);
        FocusTimeData focus = new FocusTimeData();
        focus.setCreateTime(time);
        focus.setFocusTime(25);
        RepositoryFactory.getInstance().getFocusTimeDataRepository().save(focus);
        TodoDoneData done = new TodoDoneData();
        done.setCreateTime(time);
        RepositoryFactory.getInstance().getTodoDoneDataRepository().save(done);

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        AppDriver.idle(100);
        // Each radio button switches its chart from daily to weekly points.
        for (int id : new int[]{R.id.rb_tomato_week, R.id.rb_focus_time_week, R.id.rb_todo_week}) {
            main.findViewById(id).performClick();
        }
        // Tomatoes and done to-dos count 1 each, focus time its 25 minutes, all in the same single
        // point.
        assertEquals(weeks(sundays, 1), points(main, R.id.line_chart_tomato));
        assertEquals(weeks(sundays, 25), points(main, R.id.line_chart_time));
        assertEquals(weeks(sundays, 1), points(main, R.id.line_chart_todo));
    }

    /** The seven weekly points, each labelled with the Sunday that ends it; the sixth holds the count. */
    private static List<String> weeks(List<String> sundays, int count) {
        List<String> points = new ArrayList<>();
        // Starts at index 1, so the first entry gets no point of its own; the entry at index 6
        // gets the count, all others 0.
        for (int i = 1; i < sundays.size(); i++) {
            String[] date = sundays.get(i).split("-");
            // parseInt drops leading zeros from the yyyy-MM-dd parts, so month 03 and day 07 give
            // the label "3.7".
            points.add(Integer.parseInt(date[1]) + "." + Integer.parseInt(date[2]) + ":" + (i == 6 ? count : 0));
        }
        return points;
    }

    /** Ticks a to-do on the home list off, as its check box does. */
    private static void complete(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.rv_task);
        // Only rows laid out as children are searched, not items scrolled out of view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = row.findViewById(R.id.tv_title);
            // startsWith lets a title be given by its leading part; the first matching row wins.
            if (rowTitle != null && rowTitle.getText().toString().startsWith(title)) {
                row.findViewById(R.id.ll_complete).performClick();
                AppDriver.idle(100);
                return;
            }
        }
        // Fails with a description of the list, so a missing row shows what the list held instead.
        throw new AssertionError("no row " + title + " in\n" + AppDriver.describe(list));
    }

    /** A record time the given number of days from now, written as the app writes it. */
    private static String time(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so -8 near a month start lands in the month
        // before.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return DateUtil.yearMonthDayHourMinSecondFormat.format(calendar.getTime());
    }

    /** The points of the last seven days, oldest first, each labelled with its day of month. */
    private static List<String> week(int... counts) {
        List<String> points = new ArrayList<>();
        // Offset i - 6 puts six days ago at i = 0 and today at i = 6; counts needs at least seven
        // entries.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, i - 6);
            // Labels are the day of month alone, so a week crossing a month end reads, for
            // example, 29, 30, 31, 1, 2, 3, 4.
            points.add(calendar.get(Calendar.DAY_OF_MONTH) + ":" + counts[i]);
        }
        return points;
    }

    private static List<String> points(Activity main, int chart) {
        List<String> points = new ArrayList<>();
        // Reads the chart view's private field mData by reflection; the test depends on that
        // field's name and element type.
        List<LineChartData> data = ReflectionHelpers.getField(main.findViewById(chart), "mData");
        for (LineChartData point : data) {
            points.add(point.getItem() + ":" + point.getPoint());
        }
        return points;
    }

    private static String pie(Activity main) {
        View pie = main.findViewById(R.id.pieView);
        // Names and counts are two parallel arrays read by reflection; index i of one matches
        // index i of the other.
        String[] names = ReflectionHelpers.getField(pie, "mNames");
        int[] counts = ReflectionHelpers.getField(pie, "mNumbers");
        return Arrays.toString(names) + " " + Arrays.toString(counts);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
