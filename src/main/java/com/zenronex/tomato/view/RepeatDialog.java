/*
 * Lets the user pick how something repeats: no repeat, daily, weekly on chosen weekdays, or
 * monthly, stored as mRepeat 0 to 3. Weekdays are held in weekDay as digits 1 (Monday) to 7
 * (Sunday) in the order they were ticked, e.g. "135". The radio group and the seven checkboxes
 * both update mRepeat, weekDay and the title, and each can drive the other. Ticking boxes may
 * check a radio button, and choosing weekly re-ticks the boxes. On confirm the listener receives
 * the final mRepeat and weekDay; mMonthExpire is only passed to ViewUtils.getRepeatStr for the
 * title.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.ViewUtils;

public class RepeatDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

    private LinearLayout llroot;
    private LinearLayout llweek;
    private CheckBox mCbMon, mCbThes, mCbWed, mCbThur, mCbFri, mCbSat,mCbSun;
    private TextView btnsure;
    private TextView btncancel;
    private Context mContext;
    private int mRepeat;
    private String weekDay,mMonthExpire;
    private RadioGroup rgrepeat;
    private RadioButton repeatmonth,repeatweek,repeatday,norepeat;
    private OnsureClickListener mOnsureClickListener;
    private String mShowRepeatStr;
    private TextView tvtitle;

    /**
     * When repeat is 2, weekDay must be non-null, because onCreate reads its length. For other
     * modes onCreate replaces it.
     */
    public RepeatDialog(Context context, int repeat, String weekDay, String monthExpire) {
        super(context);
        this.mContext = context;
        this.mRepeat = repeat;
        this.weekDay = weekDay;
        this.mMonthExpire = monthExpire;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, so it runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repeat);
        this.setCancelable(true);
        LinearLayout rootLayout = findViewById(R.id.ll_root);
        ViewGroup.LayoutParams para = rootLayout.getLayoutParams();
        // Sets the root to four fifths of the screen width, e.g. 864 px on a 1080 px screen.
        para.width = (int) ((ViewUtils.getScreenWidth(getContext()) * 4) / 5.0f);

        llroot = findViewById(R.id.ll_root);

        btnsure = findViewById(R.id.btn_sure);
        btncancel = findViewById(R.id.btn_cancel);

        llweek = findViewById(R.id.ll_week);
        mCbSat = findViewById(R.id.cb_sat);
        mCbFri = findViewById(R.id.cb_fri);
        mCbThur = findViewById(R.id.cb_thur);
        mCbWed = findViewById(R.id.cb_wed);
        mCbThes = findViewById(R.id.cb_thes);
        mCbMon = findViewById(R.id.cb_mon);
        mCbSun = findViewById(R.id.cb_sunday);

        rgrepeat = findViewById(R.id.rg_repeat);
        repeatmonth = findViewById(R.id.repeat_month);
        repeatweek = findViewById(R.id.repeat_week);
        repeatday = findViewById(R.id.repeat_day);
        norepeat = findViewById(R.id.no_repeat);

        tvtitle = findViewById(R.id.tv_title);

        // The dialog itself handles all seven checkboxes, and onCheckedChanged tells them apart by
        // identity.
        mCbSun.setOnCheckedChangeListener(this);
        mCbMon.setOnCheckedChangeListener(this);
        mCbThes.setOnCheckedChangeListener(this);
        mCbWed.setOnCheckedChangeListener(this);
        mCbThur.setOnCheckedChangeListener(this);
        mCbFri.setOnCheckedChangeListener(this);
        mCbSat.setOnCheckedChangeListener(this);

        // repeat modes: 0 none, 1 daily, 2 weekly, 3 monthly
        switch (mRepeat) {
            // Sets the radio button and title for the stored mode. The radio listener is not
            // attached yet, so these checks do not run it. Mode 2 gets its title below.
            case Constants.REPEAT_DAY:
                rgrepeat.check(R.id.repeat_day);
                mShowRepeatStr = "每天";
                break;
            case Constants.REPEAT_WEEK:
                rgrepeat.check(R.id.repeat_week);

                break;
            case Constants.REPEAT_MONTH:
                rgrepeat.check(R.id.repeat_month);
                mShowRepeatStr = "每月";
                break;
            default:
                rgrepeat.check(R.id.no_repeat);
                mShowRepeatStr = "不重复";
                break;
        }

        if (mRepeat == Constants.REPEAT_WEEK) {
            llweek.setVisibility(View.VISIBLE);
            // Only a five-character string holding 1 to 5 gets the workday label, e.g. "12345" or
            // "54321". A string like "123456" falls through to the per-day list.
            if (weekDay.length() == 5 && weekDay.contains("1") && weekDay.contains("2")
                    && weekDay.contains("3") && weekDay.contains("4") && weekDay.contains("5")){
                mShowRepeatStr = "工作日";
            }else{
                // Appends each ticked day in Monday-to-Sunday order, whatever order weekDay stores
                // them in, leaving a trailing space after the last one.
                String showStr = "每";
                if (weekDay.contains("1"))
                    showStr = showStr + "周一" + " ";
                if (weekDay.contains("2"))
                    showStr = showStr + "周二" + " ";
                if (weekDay.contains("3"))
                    showStr = showStr + "周三" + " ";
                if (weekDay.contains("4"))
                    showStr = showStr + "周四" + " ";
                if (weekDay.contains("5"))
                    showStr = showStr + "周五" + " ";
                if (weekDay.contains("6"))
                    showStr = showStr + "周六" + " ";
                if (weekDay.contains("7"))
                    showStr = showStr + "周日" + " ";
                mShowRepeatStr = showStr;
            }
        } else {
            llweek.setVisibility(View.GONE);
            // Any mode other than weekly resets weekDay to "12345", so switching to weekly later
            // starts with Monday to Friday ticked.
            weekDay = "12345";
        }
        tvtitle.setText(mShowRepeatStr);
        // The checkbox listeners are already attached here, so every box whose state changes calls
        // onCheckedChanged, which recomputes mRepeat and the title. For example, with weekDay
        // "135", ticking Monday leaves weekDay unchanged but replaces the title with the
        // ViewUtils.getRepeatStr text.
        initChecked();
        rgrepeat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.repeat_day:
                        llweek.setVisibility(View.GONE);
                        mRepeat = Constants.REPEAT_DAY;
                        mShowRepeatStr = "每天";
                        break;
                    // Weekly re-derives the mode from weekDay: empty gives 0, all seven digits
                    // give 1, and anything else stays 2. initChecked then ticks the matching
                    // boxes, but only when mRepeat ended at 2.
                    case R.id.repeat_week:
                        llweek.setVisibility(View.VISIBLE);
                        mRepeat = Constants.REPEAT_WEEK;
                        if (TextUtils.isEmpty(weekDay)){
                            mRepeat = Constants.NO_REPEAT;
                            mShowRepeatStr = "不重复";
                        }else{
                            if (weekDay.length() == 7) {
                                mRepeat = Constants.REPEAT_DAY;
                                mShowRepeatStr = "每天";
                            }else{
                                mShowRepeatStr = ViewUtils.getRepeatStr(mRepeat,weekDay,mMonthExpire);
                            }
                        }
                        initChecked();
                        break;
                    case R.id.repeat_month:
                        llweek.setVisibility(View.GONE);
                        mRepeat = Constants.REPEAT_MONTH;
                        mShowRepeatStr = "每月";

                        break;
                    default:
                        llweek.setVisibility(View.GONE);
                        mRepeat = Constants.NO_REPEAT;
                        mShowRepeatStr = "不重复";
                        break;
                }
                tvtitle.setText(mShowRepeatStr);
            }
        });

        btnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm closes the dialog only when a listener is set; without one the button
                // does nothing.
                if (mOnsureClickListener != null){
                    mOnsureClickListener.onSureClick(mRepeat,weekDay);
                    dismiss();
                }
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setOnSureClickListener(OnsureClickListener onSureClickListener){
        mOnsureClickListener = onSureClickListener;
    }

    /**
     * Adds or removes the digit for the toggled day, then sets the mode and title from the result.
     * Ticking adds a digit only if it is absent, so weekDay never holds duplicates. Unticking
     * removes every occurrence.
     */
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == mCbSun){
            if (b){
                if (!weekDay.contains("7"))
                    weekDay = weekDay + "7";
            }else{
                weekDay = weekDay.replaceAll("7","");
            }
        }else if (compoundButton == mCbMon){
            if (b){
                if (!weekDay.contains("1"))
                    weekDay = weekDay + "1";
            }else{
                weekDay = weekDay.replaceAll("1","");
            }
        }else if (compoundButton == mCbThes){
            if (b){
                if (!weekDay.contains("2"))
                    weekDay = weekDay + "2";
            }else{
                weekDay = weekDay.replaceAll("2","");
            }
        }else if (compoundButton == mCbWed){
            if (b){
                if (!weekDay.contains("3"))
                    weekDay = weekDay + "3";
            }else{
                weekDay = weekDay.replaceAll("3","");
            }
        }else if (compoundButton == mCbThur){
            if (b){
                if (!weekDay.contains("4"))
                    weekDay = weekDay + "4";
            }else{
                weekDay = weekDay.replaceAll("4","");
            }
        }else if (compoundButton == mCbFri){
            if (b){
                if (!weekDay.contains("5"))
                    weekDay = weekDay + "5";
            }else{
                weekDay = weekDay.replaceAll("5","");
            }
        }else if (compoundButton == mCbSat){
            if (b){
                if (!weekDay.contains("6"))
                    weekDay = weekDay + "6";
            }else{
                weekDay = weekDay.replaceAll("6","");
            }
        }
        // An empty weekDay becomes no repeat and a full set of seven becomes daily. In those two
        // cases the matching radio button is checked, which can run the radio listener. For
        // example, unticking the last day gives "", mode 0 and the no-repeat button.
        mRepeat = Constants.REPEAT_WEEK;
        if (TextUtils.isEmpty(weekDay)){
            mRepeat = Constants.NO_REPEAT;
            rgrepeat.check(R.id.no_repeat);
        }else{
            if (weekDay.length() == 7) {
                mRepeat = Constants.REPEAT_DAY;
                rgrepeat.check(R.id.repeat_day);
            }
        }
        // Sets the title from weekDay after any radio listener run above, so this text is the one
        // shown. A partial set such as "246" stays mode 2 and uses ViewUtils.getRepeatStr.
        if (TextUtils.isEmpty(weekDay)){
            mRepeat = Constants.NO_REPEAT;
            mShowRepeatStr = "不重复";
        }else{
            if (weekDay.length() == 7) {
                mRepeat = Constants.REPEAT_DAY;
                mShowRepeatStr = "每天";
            }else{
                mShowRepeatStr = ViewUtils.getRepeatStr(mRepeat,weekDay,mMonthExpire);
            }
        }
        tvtitle.setText(mShowRepeatStr);
    }

    /**
     * Ticks exactly the boxes whose digits appear in weekDay, and unticks all of them when it is
     * empty. It does nothing unless mRepeat is 2, so in other modes the boxes keep their earlier
     * state.
     */
    private void initChecked() {
        if (mRepeat == Constants.REPEAT_WEEK){
            if (TextUtils.isEmpty(weekDay)){
                mCbMon.setChecked(false);
                mCbThes.setChecked(false);
                mCbWed.setChecked(false);
                mCbThur.setChecked(false);
                mCbFri.setChecked(false);
                mCbSun.setChecked(false);
                mCbSat.setChecked(false);
            }else {
                if (weekDay.contains("1"))
                    mCbMon.setChecked(true);
                else
                    mCbMon.setChecked(false);
                if (weekDay.contains("2"))
                    mCbThes.setChecked(true);
                else
                    mCbThes.setChecked(false);
                if (weekDay.contains("3"))
                    mCbWed.setChecked(true);
                else
                    mCbWed.setChecked(false);
                if (weekDay.contains("4"))
                    mCbThur.setChecked(true);
                else
                    mCbThur.setChecked(false);
                if (weekDay.contains("5"))
                    mCbFri.setChecked(true);
                else
                    mCbFri.setChecked(false);
                if (weekDay.contains("6"))
                    mCbSat.setChecked(true);
                else
                    mCbSat.setChecked(false);
                if (weekDay.contains("7"))
                    mCbSun.setChecked(true);
                else
                    mCbSun.setChecked(false);
            }
        }

    }

    /**
     * Receives the mode 0 to 3 and the weekday digit string. weekDay is passed even when the mode
     * is not weekly.
     */
    public interface OnsureClickListener{
        void onSureClick(int repeat, String weekDay);
    }

}
