/*
 * Lets the user tick days of the week in a popup and keeps the ticked days as a string of digits,
 * 1 for Monday through 7 for Sunday, in the order they were ticked. onCreateContentView binds
 * seven check boxes and routes every change to onCheckedChanged. That handler adds or removes the
 * box's digit, then calls the listener with no arguments, so the caller reads the result from
 * getWeedDay. setWeekDay loads a stored string and pushes it onto the boxes through initChecked,
 * which needs the views bound first.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenronex.tomato.R;

import razerdp.basepopup.BasePopupWindow;

public class RepeatWeekPopup extends BasePopupWindow implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCbSun;
    private CheckBox mCbMon;
    private CheckBox mCbThes;
    private CheckBox mCbWed;
    private CheckBox mCbThur;
    private CheckBox mCbFri;
    private CheckBox mCbSat;
    private OnCheckListener mOnCheckListener;
    /**
     * Digits of the ticked days. It is never null, because setWeekDay maps null to empty and the
     * change handler only appends or strips digits.
     */
    private String weekDay = "";

    public void setWeekDay(String s) {
        // null is kept as "", so the boxes can always add or remove their digits.
        weekDay = s == null ? "" : s;
        // Setting the boxes fires onCheckedChanged for each box whose state flips, so the listener
        // may receive one callback per changed day.
        initChecked();
    }

    public String getWeedDay() {
        return weekDay;
    }

    public RepeatWeekPopup(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.layout_repeat_week);
        mCbSun = view.findViewById(R.id.cb_sunday);
        mCbMon = view.findViewById(R.id.cb_mon);
        mCbThes = view.findViewById(R.id.cb_thes);
        mCbWed = view.findViewById(R.id.cb_wed);
        mCbThur = view.findViewById(R.id.cb_thur);
        mCbFri = view.findViewById(R.id.cb_fri);
        mCbSat = view.findViewById(R.id.cb_sat);
        mCbSun.setOnCheckedChangeListener(this);
        mCbMon.setOnCheckedChangeListener(this);
        mCbThes.setOnCheckedChangeListener(this);
        mCbWed.setOnCheckedChangeListener(this);
        mCbThur.setOnCheckedChangeListener(this);
        mCbFri.setOnCheckedChangeListener(this);
        mCbSat.setOnCheckedChangeListener(this);
        return view;
    }

    /**
     * Ticks each box whose digit appears anywhere in weekDay and unticks the rest; characters
     * other than 1 to 7 match no box but stay in the string. For "31", Monday and Wednesday get
     * ticked, their handlers find the digit already present, and the string keeps its order.
     */
    private void initChecked() {
        // An empty string unticks all seven boxes, and each untick strips a digit that is already
        // absent, so weekDay stays empty.
        if(TextUtils.isEmpty(weekDay)){
            mCbMon.setChecked(false);
            mCbThes.setChecked(false);
            mCbWed.setChecked(false);
            mCbThur.setChecked(false);
            mCbFri.setChecked(false);
            mCbSun.setChecked(false);
            mCbSat.setChecked(false);
        }else{
            if(weekDay.contains("1")){
                mCbMon.setChecked(true);
            }
            else mCbMon.setChecked(false);
            if(weekDay.contains("2")){
                mCbThes.setChecked(true);
            }
            else mCbThes.setChecked(false);
            if(weekDay.contains("3")){
                mCbWed.setChecked(true);
            }
            else mCbWed.setChecked(false);
            if(weekDay.contains("4")){
                mCbThur.setChecked(true);
            }
            else mCbThur.setChecked(false);
            if(weekDay.contains("5")){
                mCbFri.setChecked(true);
            }
            else mCbFri.setChecked(false);
            if(weekDay.contains("6")){
                mCbSat.setChecked(true);
            }
            else mCbSat.setChecked(false);
            if(weekDay.contains("7")){
                mCbSun.setChecked(true);
            }
            else mCbSun.setChecked(false);
        }
    }

    /**
     * Runs both for user taps and for the setChecked calls made by initChecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        if(compoundButton == mCbSun) {
            if (check) {
                // The contains check keeps each digit at most once. Ticking Friday then Monday
                // gives "51", which is not sorted.
                if (!weekDay.contains("7")) {
                    weekDay = weekDay + "7";
                }
            } else {
                // replaceAll removes every copy of the digit, so a duplicate loaded through
                // setWeekDay is cleared by one untick.
                weekDay = weekDay.replaceAll("7","");
            }
        }else if(compoundButton == mCbMon){
            if (check) {
                if (!weekDay.contains("1")) {
                    weekDay = weekDay + "1";
                }

            } else {
                weekDay = weekDay.replaceAll("1","");
            }
        }
        else if(compoundButton == mCbThes){
            if (check) {
                if (!weekDay.contains("2")) {
                    weekDay = weekDay + "2";
                }

            } else {
                weekDay = weekDay.replaceAll("2","");
            }
        }
        else if(compoundButton == mCbWed){
            if (check) {
                if (!weekDay.contains("3")) {
                    weekDay = weekDay + "3";
                }

            } else {
                weekDay = weekDay.replaceAll("3","");
            }
        }
        else if(compoundButton == mCbThur){
            if (check) {
                if (!weekDay.contains("4")) {
                    weekDay = weekDay + "4";
                }

            } else {
                weekDay = weekDay.replaceAll("4","");
            }
        }
        else if(compoundButton == mCbFri){
            if (check) {
                if (!weekDay.contains("5")) {
                    weekDay = weekDay + "5";
                }

            } else {
                weekDay = weekDay.replaceAll("5","");
            }
        }
        else if(compoundButton == mCbSat){
            if (check) {
                if (!weekDay.contains("6")) {
                    weekDay = weekDay + "6";
                }
            } else {
                weekDay = weekDay.replaceAll("6","");
            }
        }

        // Fires after every change, once the string already reflects it, so reading getWeedDay
        // inside the callback returns the new value.
        if (mOnCheckListener != null) {
            mOnCheckListener.onChecked();
        }
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onChecked();
    }
}
