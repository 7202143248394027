/*
 * A bottom sheet for choosing a date in one of two modes, a row of quick buttons or a DatePicker;
 * the last mode is stored under "key_show_date_pick" and restored on the next onCreate. Quick
 * buttons build a Calendar, reset it to midnight and send the string from DateUtil.mFormatter to
 * OnItemClickListener. Picker scrolls send the same kind of string to OnSelectListener, and the
 * save button only fires OnsureClickListener. No path dismisses the dialog itself.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.view.datepicker.date.DatePicker;

import java.util.Calendar;

/**
 * @ClassName DateBottomDialog
 * @Description 底部弹出类似widowdialog日期选择
 */

public class DateBottomDialog extends Dialog implements DatePicker.OnDateSelectedListener, View.OnClickListener {

    private Context mContext;

    private TextView tvsave;
    private TextView tvchange;
    private LinearLayout lldate;

    private LinearLayout llsixbutton;
    private TextView tvthisyear;
    private TextView tvthismonth;
    private TextView tvthisweek;
    private TextView tvNoFinish;
    private TextView tvtomorrow;
    private TextView tvtoday;

    private DatePicker datePicker;

    /**
     * This holds the mode read from storage at creation; later toggles in onClick check the
     * picker's visibility instead of this field.
     */
    private boolean mIsShowDatePick;

    public DateBottomDialog(Context context) {
        super(context, R.style.bottomdialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity= Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_date_bottom);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        lldate = findViewById(R.id.ll_date);
        tvchange = findViewById(R.id.tv_change);

        llsixbutton = findViewById(R.id.ll_six_button);
        tvthisyear = findViewById(R.id.tv_this_year);
        tvthismonth = findViewById(R.id.tv_this_month);
        tvthisweek = findViewById(R.id.tv_this_week);
        tvNoFinish = findViewById(R.id.tv_no_finish);
        tvtomorrow = findViewById(R.id.tv_tomorrow);
        tvtoday = findViewById(R.id.tv_today);

        datePicker = findViewById(R.id.datePicker);
        tvsave = findViewById(R.id.tv_save);

        // The default is false, so the very first show uses the quick buttons.
        mIsShowDatePick = (boolean) SPUtils.getObject("key_show_date_pick",false);
        if(mIsShowDatePick) {
            datePicker.setVisibility(View.VISIBLE);
            llsixbutton.setVisibility(View.GONE);
        }else{
            datePicker.setVisibility(View.GONE);
            llsixbutton.setVisibility(View.VISIBLE);
        }

        datePicker.setOnDateSelectedListener(this);
        tvchange.setOnClickListener(this);
        tvtoday.setOnClickListener(this);
        tvtomorrow.setOnClickListener(this);
        tvthisweek.setOnClickListener(this);
        tvthismonth.setOnClickListener(this);
        tvthisyear.setOnClickListener(this);
        tvNoFinish.setOnClickListener(this);
        tvsave.setOnClickListener(this);
    }

    /**
     * datePicker is assigned only in onCreate, so this must be called after show(); before that it
     * is null and the call throws.
     */
    public void setSelectDate(int year, int month, int day){
        datePicker.setDate(year, month, day);
    }

    @Override
    public void onClick(View v) {
        if(v == tvchange) {
            // The current visibility decides the mode, and the new mode is written back so the
            // next dialog opens the same way.
            if (datePicker.getVisibility() == View.VISIBLE) {
                datePicker.setVisibility(View.GONE);
                llsixbutton.setVisibility(View.VISIBLE);
                SPUtils.putObject("key_show_date_pick", false);
            } else {
                datePicker.setVisibility(View.VISIBLE);
                llsixbutton.setVisibility(View.GONE);
                SPUtils.putObject("key_show_date_pick", true);
            }
        }else if(v == tvtoday){
            setDate(Calendar.getInstance());
        }else if(v == tvtomorrow){
            Calendar c = Calendar.getInstance();
            // Calendar.add rolls over month and year ends, so the last day of a month moves to the
            // first day of the next.
            c.add(Calendar.DATE, 1);
            setDate(c);
        }else if(v == tvNoFinish){
            Calendar c = Calendar.getInstance();
            // This sets year 2099, month index 11 (December, since Calendar months count from 0)
            // and day 31, and keeps the current time until setDate clears it.
            c.set(Calendar.YEAR, 2099);
            c.set(Calendar.MONTH, Calendar.DECEMBER);
            c.set(Calendar.DATE, 31);
            setDate(c);
        }else if(v == tvthisweek){
            // Each of these takes whatever Calendar DateUtil returns; setDate then clears its time
            // fields.
            setDate(DateUtil.getWeekEnd());
        }else if(v == tvthismonth){
            setDate(DateUtil.getMonthEnd());
        }else if(v == tvthisyear){
            setDate(DateUtil.getYearEnd());
        }else if(v == tvsave){
            // Save only notifies, because selections have already gone out through the other two
            // listeners.
            if(mOnsureClickListener != null) mOnsureClickListener.onSureClick();
        }
    }

    private void setDate(Calendar calendar){
        // Zeroing every time field gives the same result whatever time of day the click happens,
        // whichever fields mFormatter prints.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String date = DateUtil.mFormatter.format(calendar.getTime());
        if(mOnItemClickListener != null) mOnItemClickListener.onItemClick(date);
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Calendar.getInstance starts from now, so every field that matters is set here, down to
        // the milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // The picker's month is treated as starting from 1 and Calendar's from 0, so month 3
        // becomes Calendar.MONTH 2, which is March.
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String date = DateUtil.mFormatter.format(c.getTime());
        if(mOnSelectListener != null) mOnSelectListener.onselect(date);
    }

    private OnsureClickListener mOnsureClickListener;
    public void setOnSureClickListener(OnsureClickListener listener){
        mOnsureClickListener = listener;
    }

    public interface OnsureClickListener{
        public void onSureClick();
    }

    private OnSelectListener mOnSelectListener;
    public void setOnSelectListener(OnSelectListener listener){
        mOnSelectListener = listener;
    }

    public interface OnSelectListener{
        public void onselect(String data);
    }

    /**
     * This receives only the quick-button dates; picker dates go to mOnSelectListener.
     */
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener{
        public void onItemClick(String date);
    }
}
