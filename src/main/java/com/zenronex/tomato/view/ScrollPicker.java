/*
 * Scrolling wheel of whole numbers from mMin to mMax, inherited from WheelPicker. It remembers the
 * number the wheel lands on and passes that number to an OnSelectedListener. Selecting by value
 * rebuilds the list first, then turns the value into a wheel position by subtracting mMin.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zenronex.tomato.view.datepicker.WheelPicker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * - 一个简单的数字滚动选择器
 **/
public class ScrollPicker extends WheelPicker<Integer> {
    private int mSelected;
    private OnSelectedListener mOnSelectedListener;

    public ScrollPicker(Context context) {
        this(context, null);
    }

    public ScrollPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemMaximumWidthText("00");
        setDataFormat(NumberFormat.getNumberInstance());
        updateDay();
        setSelected(mSelected, false);
        setOnWheelChangeListener(new OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer data, int position) {
                // mSelected changes only here, when the wheel reports where it landed, and not in
                // setSelected itself.
                mSelected = data;
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onDaySelected(data);
                }
            }
        });
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        setSelected(selected, true);
    }

    public void setSelected(int selected, boolean smooth) {
        updateDay();
        // Converts a value to an index: with mMin of 1 and a value of 5, the wheel moves to
        // position 4.
        setCurrentPosition(selected - mMin, smooth);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    /**
     * Rebuilt on each selection so that a changed mMin or mMax takes effect. If mMin exceeds mMax,
     * the list is empty.
     */
    private void updateDay() {
        List<Integer> days = new ArrayList<>();
        for (int i = mMin; i <= mMax; i++) {
            days.add(i);
        }
        setDataList(days);
    }

    public interface OnSelectedListener {
        void onDaySelected(int day);
    }
}
