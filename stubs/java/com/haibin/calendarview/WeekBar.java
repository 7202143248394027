/*
 * Stand-in for haibin CalendarView 3.x (com.haibin.calendarview.WeekBar): a small replacement
 * written from this project's callers. The row of weekday names above the month; subclasses
 * fill it with one child per weekday. CalendarView creates it from the week_bar_view attribute.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    /** Called on every selected day. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** Called once the bar is created, with the first day of the week. */
    protected void onWeekStartChange(int weekStart) {
    }

    /** The column of the day's weekday; CalendarView always starts the week on Sunday. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        return calendar.getWeek();
    }
}
