/*
 * Shows a four-choice repeat menu (none, daily, weekly, monthly) in a popup and reports the chosen
 * option as a Constants value through OnCheckListener. onCreateContentView binds the radio buttons
 * and gives each one a click handler. setSelect later marks a stored choice in the group, so it
 * needs those views bound first. Tapping none, daily or monthly reports the choice and closes the
 * popup, but only when a listener is set. The weekly choice reports without closing, and setSelect
 * reports it as well.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;

import razerdp.basepopup.BasePopupWindow;

public class RepeatPopup extends BasePopupWindow {
    /**
     * Holds all four buttons; setSelect checks by id through this group, which keeps only one of
     * them checked at a time.
     */
    private RadioGroup mRadioGroup;
    private RadioButton mNoRepeat;
    private RadioButton mRepeatDay;
    private RadioButton mRepeatWeek;
    private RadioButton mRepeatMonth;
    private OnCheckListener mOnCheckListener;

    public RepeatPopup(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.layout_choose_repeat);
        mRadioGroup = view.findViewById(R.id.rg_repeat_group);
        mNoRepeat = view.findViewById(R.id.rb_repeat_no);
        mRepeatDay = view.findViewById(R.id.rb_repeat_day);
        mRepeatWeek = view.findViewById(R.id.rb_repeat_week);
        mRepeatMonth = view.findViewById(R.id.rb_repeat_month);

        mNoRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap still changes the radio state but the popup stays
                // open, because dismiss sits inside the null check.
                if (mOnCheckListener != null) {
                    mOnCheckListener.onChecked(Constants.NO_REPEAT);
                    dismiss();
                }
            }
        });

        mRepeatDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckListener != null) {
                    mOnCheckListener.onChecked(Constants.REPEAT_DAY);
                    dismiss();
                }
            }
        });

        mRepeatWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three choices, this handler never calls dismiss.
                if (mOnCheckListener != null) {
                    mOnCheckListener.onChecked(Constants.REPEAT_WEEK);
                }
            }
        });
        mRepeatMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckListener != null) {
                    mOnCheckListener.onChecked(Constants.REPEAT_MONTH);
                    dismiss();
                }
            }
        });
        return view;
    }


    /**
     * Maps a stored repeat value to its button. Any value other than the three repeat constants
     * falls to the default and checks no-repeat. It calls check on the group, so it must follow
     * onCreateContentView.
     */
    public void setSelect(int repeat) {
        switch (repeat) {
            case Constants.REPEAT_DAY:
                mRadioGroup.check(R.id.rb_repeat_day);
                break;
            case Constants.REPEAT_WEEK:
                //同时通知监听器
                mRadioGroup.check(R.id.rb_repeat_week);
                // Only the weekly case notifies the listener, so restoring a weekly setting
                // triggers the same callback as tapping it.
                if (mOnCheckListener != null) {
                    mOnCheckListener.onChecked(Constants.REPEAT_WEEK);
                }
                break;
            case Constants.REPEAT_MONTH:
                mRadioGroup.check(R.id.rb_repeat_month);
                break;
            default:
                mRadioGroup.check(R.id.rb_repeat_no);
                break;

        }
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onChecked(int type);
    }
}
