/*
 * Runs a screen for creating one new Thing (a task) from a title plus optional date, repeat rule,
 * priority, estimated tomato count, focus length, remark and list (Sort). Each choice is kept in a
 * field and shown as a small "block" TextView by one of the add*Block helpers. Inline panels
 * (date, count, time, label) and popups write into these shared fields. The final save button
 * reads them, fills mThing, stores it through the repositories, posts change events and returns
 * the Thing as the activity result. The typed title is kept as a draft in SPUtils whenever the
 * screen closes without creating anything.
 */
package com.zenronex.tomato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.NewStatusBarUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.SoftHideKeyBoardUtil;
import com.zenronex.tomato.common.SoftKeyBoardListener;
import com.zenronex.tomato.common.SoftKeyUtil;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.ViewUtils;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.view.LevelPopup;
import com.zenronex.tomato.view.RemarkPopup;
import com.zenronex.tomato.view.RepeatPopup;
import com.zenronex.tomato.view.RepeatWeekPopup;
import com.zenronex.tomato.view.ScrollPicker;
import com.zenronex.tomato.view.datepicker.WheelPicker;
import com.zenronex.tomato.view.datepicker.date.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own click handler, date-picker listener and title TextWatcher, so onClick,
 * onDateSelected and onTextChanged share the same field state.
 */
public class AddActivity extends AppCompatActivity implements View.OnClickListener,
        DatePicker.OnDateSelectedListener, TextWatcher {
    /**
     * Required "sort" extra; onCreate calls getId() on it at once, so a caller that omits it makes
     * the screen fail on open.
     */
    private Sort mSort;//点击当前activit传进来的
    private LinearLayout mLlSortContainer;//所有容器
    private RelativeLayout mRlContainer;//透明容器
    private EditText mEditText;
    private LinearLayout mLlInput;//所有输入法上面的布局，下面是key布局
    private ImageView mIvDate, mIvRepeat, mIvLevel, mIvLabel, mIvTomatoCount, mIvMindTime, mIvRemark;
    private LinearLayout mLlDate, mLlTomatoTime, mLlTomatoCount, mLlLabel;
    private TextView mTvSave;
    private TextView mTvToday,//今天
            mTvTomorrow,//明天
            mTvNoFinish,//待完成
            mTvThisWeek,//这周
            mTvThisMonth,//本月
            mTvThisYear,//今年
            mTvChange;//切换
    private LinearLayout mLlSixButton;//六个按钮的布局
    /**
     * Optional "date" extra in DateUtil.mFormatter format; when it is non-empty, initThing uses it
     * in place of the end-of-today default.
     */
    private String mIntentDate;
    private TextView mTvDate, mTvlevel, mTvRepeat, mTvTomatoTime, mTvTomatoCount, mTvRemark, mTvLabel;
    /**
     * Due date string, normally produced by DateUtil.mFormatter inside addDateBlock; at save it
     * becomes both expire and repeatexpire.
     */
    private String mDate = ""; //date  下一次日期
    /**
     * Code 2 also depends on weekDay, which setWeekDate keeps in step with this value.
     */
    private int mRepeat = Constants.NO_REPEAT;//0不重复，1每日，2每周X，3每月X 默认不重复
    int mLevel = Constants.NO_LEVEL; //    级别是否为空 0-无 1-低  2-中 3-高 情况
    private int mTomatoCount = 0;//预计番茄钟次数
    private int mMindTime = 0;//每次专注时长(分钟)
    private TextView mTvTomatoSave;//保存
    private TextView mTvTimeSave;//保存
    private TextView mTvLabelSave;//保存
    private ImageView mTvAllSave;//保存
    private ScrollPicker mSpSelectTomatoCount;//番茄钟次数选择器
    private ScrollPicker mSpSelectTime;//专注时长选择器
    private DatePicker mDatePicker;//日期选择器
    private WheelPicker mLabelPick;
    String mRemark = "";//remark  备注
    String mTitle = "";//title  标题
    private Thing mThing;
    /**
     * Mirrors the SP key "key_show_date_pick": false shows the six quick-date buttons, true shows
     * the wheel DatePicker.
     */
    private boolean isShowDatePick;//是否显示datepick,默认不显示使用sp存储
    private HorizontalScrollView mSelectedContainer;//所有block容器
    private String mShowRepeatStr;//重复显示文本
    /**
     * Digits 1–7, one per chosen weekday; setWeekDate decides the repeat code and label from its
     * length and contents.
     */
    private String weekDay = "12345";//每周重复的星期，默认工作日
    /**
     * Read by finish(): 0 keeps the current title as a draft, 1 (set only after a successful
     * create) clears the draft.
     */
    private int mSaveType = 0;//0保存输入的标题草稿，1已创建后清空草稿
    /**
     * -2 is mapped to -1 ("no list") both when the label wheel looks up its start position and
     * when the Thing is saved.
     */
    private long mSortId = -2;//-2默认 ，-1 清单为空,清单id
    private boolean isDateModel = false;


    public static final int DEFAULT_WORK_LENGTH = 25;//默认系统赋值时间
    /**
     * Focus length read from SP key "key_pomodoro_work_length" with DEFAULT_WORK_LENGTH as
     * fallback; also used when the user confirms a zero focus length.
     */
    private int mDefaultTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_add);
        SoftHideKeyBoardUtil.assistActivity(this);
        mSort = getIntent().getParcelableExtra("sort");
        // Caches the id separately so the label wheel can later change mSortId without touching
        // mSort.
        mSortId = mSort.getId();
        mIntentDate = getIntent().getStringExtra("date");
        // Starts empty; the repeat, level and remark popups write into it as they change, and the
        // save branch fills in the rest.
        mThing = new Thing();
        mEditText = findViewById(R.id.edittext);
        mRlContainer = findViewById(R.id.rl_container);
        mLlInput = findViewById(R.id.ll_input);
        mIvDate = findViewById(R.id.iv_date);  //日期
        mIvRepeat = findViewById(R.id.iv_repeat);//重复
        mIvLevel = findViewById(R.id.iv_level);//等级
        mIvLabel = findViewById(R.id.iv_label);//标签
        mIvTomatoCount = findViewById(R.id.iv_tomato_count); //预计番茄钟数目
        mIvMindTime = findViewById(R.id.iv_mind_time); //预计专注时间
        mIvRemark = findViewById(R.id.iv_remark); //备注
        mLlDate = findViewById(R.id.ll_date);
        mTvSave = findViewById(R.id.tv_save);
        mLlSixButton = findViewById(R.id.ll_six_button);
        mTvToday = findViewById(R.id.tv_today);
        mTvTomorrow = findViewById(R.id.tv_tomorrow);
        mTvNoFinish = findViewById(R.id.tv_no_finish);
        mTvThisWeek = findViewById(R.id.tv_this_week);
        mTvThisMonth = findViewById(R.id.tv_this_month);
        mTvThisYear = findViewById(R.id.tv_this_year);
        mTvChange = findViewById(R.id.tv_change);
        mTvDate = findViewById(R.id.tv_date);
        mTvRepeat = findViewById(R.id.tv_repeat);
        mTvlevel = findViewById(R.id.tv_level);
        mTvTomatoCount = findViewById(R.id.tv_tomato_count);
        mTvRemark = findViewById(R.id.tv_remark);
        mTvTomatoTime = findViewById(R.id.tv_tomato_time);
        mTvLabel = findViewById(R.id.tv_label);
        mTvLabel.setOnClickListener(this);
        mLlTomatoCount = findViewById(R.id.ll_tomato_cout);
        mLlTomatoTime = findViewById(R.id.ll_tomato_time);
        mTvTomatoSave = findViewById(R.id.tv_tomato_save);
        mTvTimeSave = findViewById(R.id.tv_time_save);
        mSpSelectTomatoCount = findViewById(R.id.sp_select_tomato);
        mSpSelectTime = findViewById(R.id.sp_select_time);
        mTvAllSave = findViewById(R.id.tv_all_save);
        mLlLabel = findViewById(R.id.ll_label);
        mTvLabelSave = findViewById(R.id.tv_label_save);
        mLabelPick = findViewById(R.id.label_pick);

        mTvLabelSave.setOnClickListener(this);
        mTvTomatoSave.setOnClickListener(this);
        mTvDate.setOnClickListener(this);
        mTvRepeat.setOnClickListener(this);
        mTvlevel.setOnClickListener(this);
        mTvTomatoCount.setOnClickListener(this);
        mTvRemark.setOnClickListener(this);
        mTvTomatoTime.setOnClickListener(this);
        mTvTimeSave.setOnClickListener(this);
        mTvToday.setOnClickListener(this);
        mTvTomorrow.setOnClickListener(this);
        mTvNoFinish.setOnClickListener(this);
        mTvThisWeek.setOnClickListener(this);
        mTvThisMonth.setOnClickListener(this);
        mTvThisYear.setOnClickListener(this);
        mTvChange.setOnClickListener(this);
        // Registered before initThing restores the draft title, so setText there runs
        // onTextChanged and sets the finish icon to match the restored text.
        mEditText.addTextChangedListener(this);
        mTvSave.setOnClickListener(this);
        mIvLabel.setOnClickListener(this);
        mSelectedContainer = findViewById(R.id.selected_container);
        mDatePicker = findViewById(R.id.datePicker);
        mDatePicker.setOnDateSelectedListener(this);
        mIvDate.setOnClickListener(this);
        mIvRepeat.setOnClickListener(this);
        mIvLevel.setOnClickListener(this);
        mIvTomatoCount.setOnClickListener(this);
        mIvMindTime.setOnClickListener(this);
        mIvRemark.setOnClickListener(this);
        // Must run before initThing, which copies this value into mMindTime for the initial time
        // block.
        mDefaultTime = (int) SPUtils.getObject("key_pomodoro_work_length", DEFAULT_WORK_LENGTH);
        initThing();//初始化
        NewStatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);//透明窗口
        NewStatusBarUtil.setLightMode(this);//黑 色字体

        // Tapping the transparent area around the form collapses the panels and closes the screen;
        // finish() then stores the title draft.
        mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlDate.setVisibility(View.GONE);
                mLlTomatoTime.setVisibility(View.GONE);
                mLlTomatoCount.setVisibility(View.GONE);
                finish();
            }
        });
        mLlSortContainer = findViewById(R.id.ll_sort_container);
        // Taps inside the form body collapse the inline panels but keep the screen open.
        mLlSortContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlDate.setVisibility(View.GONE);
                mLlTomatoTime.setVisibility(View.GONE);
                mLlTomatoCount.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.selected_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlDate.setVisibility(View.GONE);
                mLlTomatoTime.setVisibility(View.GONE);
                mLlTomatoCount.setVisibility(View.GONE);
            }
        });
        mTvAllSave.setOnClickListener(this);
        // Setting even a null listener marks the input area clickable, so taps on it are consumed
        // instead of reaching mRlContainer, which would close the screen.
        mLlInput.setOnClickListener(null);
        mLlInput.requestLayout();//自动软键盘上弹
        // Focus has to be on the EditText before the keyboard is shown so the keyboard targets the
        // title field.
        mEditText.requestFocus();
        SoftKeyUtil.show(AddActivity.this,
                mEditText);
        SoftKeyBoardListener.setListener(AddActivity.this, onSoftKeyBoardChangeListener);
        // Posted so it runs after the first layout pass, when the container's size is known.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                SoftKeyUtil.doMoveLayout(
                        mRlContainer, mRlContainer, null, 0
                );
            }
        });
        // Restores the date-entry mode the user last chose with mTvChange.
        isShowDatePick = (boolean) SPUtils.getObject("key_show_date_pick", false);
        if (!isShowDatePick) {
            mLlSixButton.setVisibility(View.VISIBLE);
            mDatePicker.setVisibility(View.GONE);
        } else {
            mLlSixButton.setVisibility(View.GONE);
            mDatePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callbacks are empty, so showing or hiding the keyboard changes no state here.
     */
    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(int height) {
        }

        @Override
        public void keyBoardHide(int height) {
        }
    };

    /**
     * Sets the defaults: end of today as the date (or the intent date when it is given), 1 tomato,
     * the default focus length, the saved draft title and the passed-in list. Each value is then
     * shown as its block.
     */
    private void initThing() {
        mDate = DateUtil.getDayEnd();//defualt today
        mTomatoCount = 1;
        mMindTime = mDefaultTime;
        // Checked after the default is set, so a non-empty intent date always wins over
        // end-of-today.
        if (!TextUtils.isEmpty(mIntentDate)) {
            mDate = mIntentDate;
        }
        // If the intent date cannot be parsed, addDateBlock catches the error, so mDate keeps the
        // raw string and the date label is not shown.
        addDateBlock(mDate);
        addTomatoCountBlock();
        // Draft saved by finish() on an earlier close; empty when the last visit created a Thing.
        String title = (String) SPUtils.getObject("key_save_add_title", "");
        mEditText.setText(title);
        addLabelBlock(mSort.getId(),mSort.getSortname());
        addMindTimeBlock();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every exit path (close icon, outside tap, successful save) goes through here, so this is the
     * single place where the draft title is saved or cleared.
     */
    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);/*取消动画*/
        // mSaveType 0 stores the untrimmed text, or "" for an empty field. After a create, the
        // branch below clears the draft and resets the flag for the next finish.
        if (mSaveType == 0) {
            if (!TextUtils.isEmpty(mEditText.getText())) {
                SPUtils.putObject("key_save_add_title", mEditText.getText().toString());
            } else {
                SPUtils.putObject("key_save_add_title", "");
            }
        } else {
            mSaveType = 0;
            SPUtils.putObject("key_save_add_title", "");
        }
        // Hides the keyboard that onCreate opened.
        SoftKeyUtil.hide(AddActivity.this);
    }

    /**
     * Chooses the branch by view identity. Each branch first hides the other inline panels so that
     * at most one of date, count, time and label is open at a time. Clicking the same chip or icon
     * again toggles its panel.
     */
    @Override
    public void onClick(final View v) {
        if (v == mIvDate || v == mTvDate) {//选择日期
            mLlTomatoTime.setVisibility(View.GONE);
            mLlTomatoCount.setVisibility(View.GONE);
            mLlLabel.setVisibility(View.GONE);
            if (mLlDate.getVisibility() == View.VISIBLE) {
                mLlDate.setVisibility(View.GONE);
            } else {
                mLlDate.setVisibility(View.VISIBLE);
            }
        } else if (v == mIvRepeat || v == mTvRepeat) {//重复
            mLlDate.setVisibility(View.GONE);
            mLlTomatoTime.setVisibility(View.GONE);
            mLlTomatoCount.setVisibility(View.GONE);
            mLlLabel.setVisibility(View.GONE);
            // A new popup is built on every click, and the current mRepeat is passed in afterwards
            // through setSelect.
            final RepeatPopup repeatPopup = new RepeatPopup(this);
            repeatPopup.setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            repeatPopup.setBackground(0);
            repeatPopup.showPopupWindow(mIvRepeat);
            repeatPopup.setOnCheckListener(new RepeatPopup.OnCheckListener() {
                @Override
                public void onChecked(int repeat) {
                    mShowRepeatStr = "";
                    // For weekly repeat, a second popup is prefilled with weekDay. setWeekDate is
                    // called once right away, so the current weekDay (default "12345") takes
                    // effect even if the user changes nothing; each later check calls it again.
                    if (repeat == Constants.REPEAT_WEEK) {//每周X
                        final RepeatWeekPopup repeatWeekPopup = new RepeatWeekPopup(AddActivity.this);
                        repeatWeekPopup.setPopupGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        // The offsets are given in dp and converted to pixels so the placement is
                        // the same across screen densities.
                        repeatWeekPopup.setOffsetY(ViewUtils.dip2px(AddActivity.this, -102));
                        repeatWeekPopup.setOffsetX(ViewUtils.dip2px(AddActivity.this, 22));
                        repeatWeekPopup.setBackground(0);
                        repeatWeekPopup.setWeekDay(weekDay);
                        repeatWeekPopup.setOnCheckListener(new RepeatWeekPopup.OnCheckListener() {
                            @Override
                            public void onChecked() {
                                weekDay = repeatWeekPopup.getWeedDay();
                                setWeekDate();
                            }
                        });
                        repeatWeekPopup.showPopupWindow(mIvRepeat);
                        setWeekDate();
                    } else if (repeat == Constants.NO_REPEAT) {//不重复
                        mRepeat = Constants.NO_REPEAT;
                        mThing.setRepeat(mRepeat);
                        mShowRepeatStr = "";
                        addRepeatBlock(mShowRepeatStr);
                    } else if (repeat == Constants.REPEAT_DAY) {//每日
                        mRepeat = Constants.REPEAT_DAY;
                        mThing.setRepeat(mRepeat);
                        mShowRepeatStr = "重复:每天";
                        addRepeatBlock(mShowRepeatStr);
                    } else if (repeat == Constants.REPEAT_MONTH) {//每月X
                        mRepeat = Constants.REPEAT_MONTH;
                        mThing.setRepeat(mRepeat);
                        // The monthly label uses today's day of month, not the chosen mDate;
                        // created on the 15th it reads "重复:每月15号".
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        mShowRepeatStr = "重复:每月" + day + "号";
                        addRepeatBlock(mShowRepeatStr);
                    }
                }
            });
            // Highlights the current repeat choice in the popup.
            repeatPopup.setSelect(mRepeat);
        } else if (v == mIvLevel || v == mTvlevel) {//等级选择
            mLlDate.setVisibility(View.GONE);
            mLlTomatoTime.setVisibility(View.GONE);
            mLlTomatoCount.setVisibility(View.GONE);
            mLlLabel.setVisibility(View.GONE);
            final LevelPopup levelPopup = new LevelPopup(this);
            levelPopup.setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            levelPopup.setBackground(0);
            levelPopup.setOnCheckListener(new LevelPopup.OnCheckListener() {
                @Override
                public void onChecked(int level) {
                    mLevel = level;
                    mThing.setLevel(mLevel);
                    addLevelBlock(level);
                }
            });
            levelPopup.showPopupWindow(mIvLevel);
            // Shows the current level as selected once the popup is on screen.
            levelPopup.setLevel(mLevel);
        } else if (v == mIvTomatoCount || v == mTvTomatoCount) {//预计番茄钟数目
            mLlDate.setVisibility(View.GONE);
            mLlTomatoTime.setVisibility(View.GONE);
            mLlLabel.setVisibility(View.GONE);
            if (mLlTomatoCount.getVisibility() == View.VISIBLE) {
                mLlTomatoCount.setVisibility(View.GONE);
            } else {
                mLlTomatoCount.setVisibility(View.VISIBLE);
            }
            // The wheel opens on the current count. Its listener is replaced on every open, and
            // each scroll sets mTomatoCount and refreshes the block right away.
            mSpSelectTomatoCount.setSelected(mTomatoCount);
            mSpSelectTomatoCount.setOnSelectedListener(new ScrollPicker.OnSelectedListener() {
                @Override
                public void onDaySelected(int count) {
                    mTomatoCount = count;
                    addTomatoCountBlock();
                }
            });
        } else if (v == mIvMindTime || v == mTvTomatoTime) {//专注时长
            mLlDate.setVisibility(View.GONE);
            mLlTomatoCount.setVisibility(View.GONE);
            mLlLabel.setVisibility(View.GONE);
            if (mLlTomatoTime.getVisibility() == View.VISIBLE) {
                mLlTomatoTime.setVisibility(View.GONE);
            } else {
                mLlTomatoTime.setVisibility(View.VISIBLE);
            }
            // Same pattern as the count picker, but for focus minutes in mMindTime.
            mSpSelectTime.setSelected(mMindTime);
            mSpSelectTime.setOnSelectedListener(new ScrollPicker.OnSelectedListener() {
                @Override
                public void onDaySelected(int time) {
                    mMindTime = time;
                    addMindTimeBlock();
                }
            });
        } else if (v == mIvRemark || v == mTvRemark) {//备注
            mLlDate.setVisibility(View.GONE);
            mLlTomatoTime.setVisibility(View.GONE);
            mLlTomatoCount.setVisibility(View.GONE);
            mLlLabel.setVisibility(View.GONE);
            final RemarkPopup popup = new RemarkPopup(this);
            popup.setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            popup.setBackground(0);
            popup.setOnClickSureListener(new RemarkPopup.OnClickSureListener() {
                @Override
                public void onClickSure(String text) {
                    // Dismisses before applying the text; an empty remark hides the remark block
                    // and clears the remark.
                    popup.dismiss();
                    mRemark = text;
                    addRemarkBlock();
                }
            });
            popup.showPopupWindow(mIvRemark);
            // Prefills the popup with the remark already entered.
            popup.setRemark(mRemark);
        } else if (v == mIvLabel || v == mTvLabel) {//添加清单
            mLlDate.setVisibility(View.GONE);
            mLlTomatoTime.setVisibility(View.GONE);
            mLlTomatoCount.setVisibility(View.GONE);
            if (mLlLabel.getVisibility() == View.VISIBLE) {
                mLlLabel.setVisibility(View.GONE);
            } else {
                mLlLabel.setVisibility(View.VISIBLE);
            }
            //清单选择器
            final List<Sort> datas = RepositoryFactory.getInstance().getSortRepository().queryAll();
            // While no list has been picked (-2), the lookup uses -1. If no sort's id matches,
            // index stays 0 and the wheel starts on the first list.
            long selectId = mSortId == -2 ? -1 : mSortId;
            int index = 0;
            List<String> listData = new ArrayList<String>();
            // listData is built in the same order as datas, so a wheel position maps straight back
            // to datas.get(position) in the listener below.
            for (int i = 0; i < datas.size(); i++) {
                Sort sort = datas.get(i);
                if (sort.getId() == selectId) {
                    index = i;
                }
                listData.add(sort.getSortname());
            }
            mLabelPick.setDataList(listData);
            mLabelPick.setCurrentPosition(index);
            mLabelPick.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
                @Override
                public void onWheelSelected(Object newValue, int position) {
                    Sort sort = datas.get(position);
                    mSortId = sort.getId();
                    addLabelBlock(sort.getId(), sort.getSortname());
                }
            });
        } else if (v == mTvSave) {
            // When the date label is hidden, the wheel's current date is applied before the panel
            // closes. Otherwise this button only closes the panel.
            if (mTvDate.getVisibility() == View.GONE) {
                onDateSelected(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDay());
            }
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvToday) {
            // addDateBlock(Calendar) resets the time to midnight and sets both the label and
            // mDate.
            addDateBlock(Calendar.getInstance());
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvTomorrow) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            addDateBlock(calendar);
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvNoFinish) {
            // "No finish" is stored as a fixed far-future date. Month 11 is the last month because
            // Calendar months are zero-based.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2099);
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);//月份是从0开始的，0-11,直接set月份为12时会自动跳到下一年的1月份
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            addDateBlock(calendar);
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvThisWeek) {
            addDateBlock(DateUtil.getWeekEnd());
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvThisMonth) {
            addDateBlock(DateUtil.getMonthEnd());
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvThisYear) {
            addDateBlock(DateUtil.getYearEnd());
            mLlDate.setVisibility(View.GONE);
        } else if (v == mTvChange) {
            // Switches between the quick buttons and the wheel, and writes the new mode to SP so
            // the next visit opens the same way. The field is flipped after the SP write.
            if (isShowDatePick) {
                mLlSixButton.setVisibility(View.VISIBLE);
                mDatePicker.setVisibility(View.GONE);
                //使用sp存储最近的选择模式
                SPUtils.putObject("key_show_date_pick", false);
            } else {
                mLlSixButton.setVisibility(View.GONE);
                mDatePicker.setVisibility(View.VISIBLE);
                //使用sp存储最近的选择模式
                SPUtils.putObject("key_show_date_pick", true);
            }
            isShowDatePick = !isShowDatePick;
        } else if (v == mTvTomatoSave) {
            // When the count is 0, confirming resets it to 1 and refreshes the block but leaves
            // the panel open. Any other value just closes the panel.
            if (mTomatoCount == 0) {
                mTomatoCount = 1;
                addTomatoCountBlock();
            } else {
                mLlTomatoCount.setVisibility(View.GONE);
            }
        } else if (v == mTvTimeSave) {
            // Same rule for focus time: 0 falls back to mDefaultTime, and the panel stays open.
            if (mMindTime == 0) {
                mMindTime = mDefaultTime;
                addMindTimeBlock();
            } else {
                mLlTomatoTime.setVisibility(View.GONE);
            }
        } else if (v == mTvLabelSave) {
            mLlLabel.setVisibility(View.GONE);
        } else if (v == mTvAllSave) {
            // Title is trimmed; onTextChanged keeps this button disabled while the trimmed title
            // is empty.
            mThing.setTitle(mEditText.getText().toString().trim());
            // -2 (never picked) is saved as -1, meaning no list.
            mThing.setSortID(mSortId != -2 ? mSortId : -1);//-1 无清单
            // A zero focus time is saved as the default length and a zero count as 1, so the
            // stored Thing never has zeros for these two.
            mThing.setMindTime(mMindTime == 0 ? mDefaultTime : mMindTime);
            mThing.setTomatoCount(mTomatoCount == 0 ? 1 : mTomatoCount);
            mThing.setCreateDate(DateUtil.getCurrentDateTime());
            mThing.setMonthexpire(DateUtil.getCurrentDate());
            // For repeating tasks, DateUtil.getRepeatThingNowDate works out an occurrence from
            // mDate, today, the repeat code and weekDay. That computed date becomes expire only
            // when compareDate(date, mDate) returns true; otherwise mDate is kept.
            if (mRepeat != Constants.NO_REPEAT) {//重复任务，判断
                String date = DateUtil.getRepeatThingNowDate(mDate, DateUtil.getCurrentDate(), mRepeat, weekDay);
                if (!DateUtil.compareDate(date, mDate)) {
                    mThing.setExpire(mDate);
                } else {
                    mThing.setExpire(date);
                }
            } else {
                mThing.setExpire(mDate);
            }
            // repeatexpire always keeps the chosen date, whatever expire became.
            mThing.setRepeatexpire(mDate);
            // Increments the target list's count and notifies listeners before the Thing itself is
            // saved.
            RepositoryFactory.getInstance().getSortRepository().addCountBySortID(mThing.getSortID());
            EventBus.getDefault().post(new SortChangeEvent());
            RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(mThing);
            ToastUtil.showLongToast(this, getString(R.string.create_success));
            // Callers started for a result receive the created Thing under the extra "thing".
            Intent i = new Intent();
            i.putExtra("thing", mThing);
            setResult(RESULT_OK, i);
            //恢复默认值
            mDate = "";
            mRepeat = Constants.NO_REPEAT;
            mLevel = Constants.NO_LEVEL;
            mTomatoCount = 0;
            mMindTime = 0;
            mRemark = "";
            mTitle = "";
            weekDay = "12345";
            mSaveType = 1;
            finish();
            // Posted after finish(); finish() only schedules the close, so mThing is still valid
            // here for the event.
            ThingChangeEvent event = new ThingChangeEvent();
            event.setThing(mThing);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Ids -1 and -2 both show the no_sort string; any other id shows the given list name after the
     * "清单:" prefix.
     */
    private void addLabelBlock(long id, String sortName) {
        String labelName = "";
        if (id == -1 || id == -2) {
            labelName = getString(R.string.no_sort);
        } else {
            labelName = sortName;
        }
        mTvLabel.setVisibility(View.VISIBLE);
        mTvLabel.setText("清单:" + labelName);

    }

    /**
     * Turns weekDay into a repeat code and label. Empty gives 0 (no repeat), seven digits give 1
     * (daily), exactly 1–5 gives code 2 labelled as workdays, and any other set gives code 2 with
     * its days listed. Only code 2 copies weekDay into mThing.
     */
    private void setWeekDate() {
        if (TextUtils.isEmpty(weekDay)) {//不重复
            mRepeat = Constants.NO_REPEAT;
            mThing.setRepeat(mRepeat);
            mShowRepeatStr = "";
            addRepeatBlock(mShowRepeatStr);
        } else if (weekDay.length() == 7) {//每天
            mRepeat = Constants.REPEAT_DAY;
            mThing.setRepeat(mRepeat);
            mShowRepeatStr = "重复:每天";
            addRepeatBlock(mShowRepeatStr);
        } else if (weekDay.length() == 5 && weekDay.contains("1") && weekDay.contains("2") && weekDay.contains("3") && weekDay.contains("4") && weekDay.contains("5")) {
            mRepeat = Constants.REPEAT_WEEK;
            mThing.setRepeat(mRepeat);
            mThing.setWeekDay(weekDay);
            mShowRepeatStr = "重复:工作日";
            addRepeatBlock(mShowRepeatStr);
        } else {
            mRepeat = Constants.REPEAT_WEEK;
            mThing.setRepeat(mRepeat);
            mThing.setWeekDay(weekDay);
            // Days are listed in fixed Monday-to-Sunday order, whatever order the string has; "61"
            // gives "重复:每周一 周六 ".
            String days = "每";
            if (weekDay.contains("1")) {
                days = days + "周一 ";
            }
            if (weekDay.contains("2")) {
                days = days + "周二 ";
            }
            if (weekDay.contains("3")) {
                days = days + "周三 ";
            }
            if (weekDay.contains("4")) {
                days = days + "周四 ";
            }
            if (weekDay.contains("5")) {
                days = days + "周五 ";
            }
            if (weekDay.contains("6")) {
                days = days + "周六 ";
            }
            if (weekDay.contains("7")) {
                days = days + "周日 ";
            }
            mShowRepeatStr = "重复:" + days;
            addRepeatBlock(mShowRepeatStr);
        }
    }

    /**
     * Shows "每次:N分钟" (25 gives "每次:25分钟"); a value of 0 hides the block.
     */
    private void addMindTimeBlock() {
        String timeStr = "每次:" + mMindTime + "分钟";
        if (mMindTime == 0) {
            mTvTomatoTime.setVisibility(View.GONE);
        } else {
            mTvTomatoTime.setVisibility(View.VISIBLE);
            mTvTomatoTime.setText(timeStr);
        }
    }

    /**
     * The wording depends on mRepeat: 3 tomatoes show "预计:3次" for a one-off task and "每日:3次" for a
     * repeating one. This is why addRepeatBlock refreshes the block. A count of 0 hides it.
     */
    private void addTomatoCountBlock() {
        String countStr = "";
        if (mRepeat == Constants.NO_REPEAT) {
            countStr = "预计:" + mTomatoCount + "次";
        } else {
            countStr = "每日:" + mTomatoCount + "次";
        }
        if (mTomatoCount == 0) {
            mTvTomatoCount.setVisibility(View.GONE);
        } else {
            mTvTomatoCount.setVisibility(View.VISIBLE);
            mTvTomatoCount.setText(countStr);
        }
    }

    /**
     * Level 0, or any value outside 1–3, leaves the text empty, which hides the level block.
     */
    private void addLevelBlock(int level) {
        String levelText = "";
        // 级别是否为空 0-无 1-低  2-中 3-高 情况
        switch (level) {
            case Constants.LEVEL_1:
                levelText = "低优先级";
                break;
            case Constants.LEVEL_2:
                levelText = "中优先级";
                break;
            case Constants.LEVEL_3:
                levelText = "高优先级";
                break;
        }
        if (TextUtils.isEmpty(levelText)) {
            mTvlevel.setVisibility(View.GONE);
        } else {
            mTvlevel.setVisibility(View.VISIBLE);
            mTvlevel.setText(levelText);
        }
    }

    private void addRemarkBlock() {
        // An empty remark hides the block and clears the one mThing may hold from before.
        if (TextUtils.isEmpty(mRemark)) {
            mTvRemark.setVisibility(View.GONE);
            mThing.setRemark(mRemark);
        } else {
            mTvRemark.setVisibility(View.VISIBLE);
            mTvRemark.setText(mRemark);
            mThing.setRemark(mRemark);//将remark赋值
        }
    }

    /**
     * Besides showing or hiding the repeat label, swaps the date. Turning repeat on while the date
     * is end of today switches it to DateUtil.noFinishDate. Turning repeat off while the date is
     * noFinishDate restores end of today. Both are exact string matches against mDate.
     */
    private void addRepeatBlock(String repeatText) {
        if (TextUtils.isEmpty(repeatText) || repeatText.equals("不重复")) {
            mTvRepeat.setVisibility(View.GONE);
            //去掉待完成日期
            if (mDate.equals(DateUtil.noFinishDate)) {
                mDate = DateUtil.getDayEnd();
                addDateBlock(mDate);
            }
        } else {
            mTvRepeat.setVisibility(View.VISIBLE);
            mTvRepeat.setText(repeatText);
            if (mDate.equals(DateUtil.getDayEnd())) {
                mDate = DateUtil.noFinishDate;
                addDateBlock(mDate);
            }
        }
        // Refreshed last so the count wording ("预计" or "每日") follows the repeat state just set.
        addTomatoCountBlock();
    }

    /**
     * Changes the caller's Calendar in place to midnight. The label comes from
     * DateUtil.getOffTime2, and mDate is formatted with the same DateUtil.mFormatter that the
     * String overload parses.
     */
    private void addDateBlock(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String dateStr = DateUtil.getOffTime2(calendar);
        mTvDate.setVisibility(View.VISIBLE);
        mTvDate.setText(dateStr);
        mDate = DateUtil.mFormatter.format(calendar.getTime());
    }

    /**
     * Parses with DateUtil.mFormatter, resets to midnight and updates the label and mDate. If
     * parsing fails, the exception is only printed, and the label and mDate keep their previous
     * values.
     */
    private void addDateBlock(String date) {
        try {
            Date d = DateUtil.mFormatter.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String dateStr = DateUtil.getOffTime2(calendar);
            mTvDate.setVisibility(View.VISIBLE);
            mTvDate.setText(dateStr);
            mDate = DateUtil.mFormatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The picker's month is 1-based and Calendar's is 0-based, so picker month 3 becomes
        // Calendar.MONTH 2.
        calendar.set(Calendar.MONTH, month - 1);//月份的排序是从0开始的
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        addDateBlock(calendar);
    }

    /**
     * A field that is empty or only whitespace (for example "   ", which trims to "") disables the
     * finish icon and shows ic_finish_enable. Any other text enables it and shows ic_finish.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(mEditText.getText()) ||
                TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            mTvAllSave.setEnabled(false);
            mTvAllSave.setImageResource(R.drawable.ic_finish_enable);
            mTitle = "";
        } else {
            mTvAllSave.setEnabled(true);
            mTitle = mEditText.getText().toString().trim();
            mTvAllSave.setImageResource(R.drawable.ic_finish);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * TextWatcher requires this method; all title handling happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty for the same reason; onTextChanged already reacts to every change.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
