/*
 * Draws the calendar's weekday header row from an inflated layout and keeps exactly one day cell
 * marked as selected. Selecting a date clears the previously marked child and marks the one the
 * base class maps that date to. Changing the first day of the week relabels each child from a
 * string array, shifted so the labels follow the new order.
 */
package com.zenronex.tomato.view.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.zenronex.tomato.R;

public class CustomWeekBar extends WeekBar {
    /**
     * Starts at 0, so the first selection clears the first child's state.
     */
    private int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        getChildAt(mPreSelectedIndex).setSelected(false);
        int currentSelectedIndex = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(currentSelectedIndex).setSelected(true);
        mPreSelectedIndex = currentSelectedIndex;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child of custom_week_bar is a TextView; any other view type makes this
            // cast fail.
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekString(i, weekStart));
        }
    }

    private String getWeekString(int viewIndex, int weekStart) {
        int index = viewIndex;
        String[] weeks = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
        // Value 1 leaves the order unchanged and 2 shifts it one forward, so with 2 view 0 shows
        // weeks[1] and view 6 wraps to weeks[0]; any other value shifts one back, so view 0 shows
        // weeks[6].
        if (weekStart == 1) {
            index = viewIndex;
        } else if (weekStart == 2) {
            index = viewIndex == 6 ? 0 : viewIndex + 1;
        } else {
            index = viewIndex == 0 ? 6 : viewIndex - 1;
        }

        return weeks[index];
    }
}
