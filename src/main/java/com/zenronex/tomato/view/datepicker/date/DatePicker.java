/*
 * Lays out three integer wheels with equal weight. Each wheel's position maps to year, month or
 * day by a fixed offset. A gesture change on any wheel rebuilds the day list for the selected year
 * and month, then reports the whole date to the listener. setDate sets all three wheels without
 * notifying.
 */
package com.zenronex.tomato.view.datepicker.date;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenronex.tomato.view.datepicker.WheelPicker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年、月、日三个滚轮组成的日期选择器，月份从 1 开始。开始时停在今天。
 */
public class DatePicker extends LinearLayout {
    /** 年份范围，要包含"不结束"用的 2099-12-31 */
    private static final int START_YEAR = 2000, END_YEAR = 2099;

    private WheelPicker<Integer> mYearPicker;
    private WheelPicker<Integer> mMonthPicker;
    private WheelPicker<Integer> mDayPicker;
    private OnDateSelectedListener mOnDateSelectedListener;

    public DatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Patterns such as "0年" print the number followed by the literal suffix, for example 2024
        // as 2024年.
        mYearPicker = addWheel(context, START_YEAR, END_YEAR, "0年");
        mMonthPicker = addWheel(context, 1, 12, "0月");
        mDayPicker = addWheel(context, 1, 31, "0日");
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0 and the picker's at 1.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    private WheelPicker<Integer> addWheel(Context context, int from, int to, String pattern) {
        WheelPicker<Integer> wheel = new WheelPicker<>(context);
        // The format is set before the list so item widths are measured on the formatted text.
        wheel.setDataFormat(new DecimalFormat(pattern));
        wheel.setDataList(range(from, to));
        wheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer item, int position) {
                // 年或月变了，日的个数跟着变
                updateDays();
                // Runs after updateDays, so the reported day is the one already clamped by a
                // shorter month.
                mOnDateSelectedListener.onDateSelected(getYear(), getMonth(), getDay());
            }
        });
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Cleared fields and day 1 make getActualMaximum return the length of that month, for
        // example 29 for February 2024. The day wheel then re-clamps, so day 31 becomes 29 without
        // a callback.
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        mDayPicker.setDataList(range(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * 月份从 1 开始；超出范围的年份取最近的一端
     */
    public void setDate(int year, int month, int day) {
        mYearPicker.setCurrentPosition(year - START_YEAR, false);
        mMonthPicker.setCurrentPosition(month - 1, false);
        // Year and month are set first so the day list fits that month before the day is placed,
        // and an out-of-range day lands on the month's last day.
        updateDays();
        mDayPicker.setCurrentPosition(day - 1, false);
    }

    public int getYear() {
        return START_YEAR + mYearPicker.getCurrentPosition();
    }

    public int getMonth() {
        return mMonthPicker.getCurrentPosition() + 1;
    }

    public int getDay() {
        return mDayPicker.getCurrentPosition() + 1;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
