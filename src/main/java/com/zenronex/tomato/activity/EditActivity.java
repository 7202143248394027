/*
 * Creates a new Thing (a task) or edits the one passed as the "thing" extra. Each editable value
 * lives in an m* field. initData seeds these fields from defaults or from the Thing and writes
 * them to the labels, so onCreate must run initView, then initData, then initEvent. Every row
 * opens a bottom dialog whose listeners write back to the field and its label. Save copies the
 * fields into mThing and works out the expire date for repeating tasks. It then persists, moves
 * the per-sort counts if the category changed, and posts ThingChangeEvent and SortChangeEvent. The
 * restore action on a finished task reopens it instead.
 */
package com.zenronex.tomato.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.Pomodoro;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.ViewUtils;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.view.CountBottomDialog;
import com.zenronex.tomato.view.DateBottomDialog;
import com.zenronex.tomato.view.ListBottomDialog;
import com.zenronex.tomato.view.RepeatDialog;
import com.zenronex.tomato.view.StringSelectBottomDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class EditActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRllevel;
    private TextView mTvlevel;
    /**
     * Index into the four-entry level list built in onClick. 0 is the no_level entry.
     */
    private int mLevel = Constants.NO_LEVEL;
    private RelativeLayout mRlexpire;
    private TextView mTvexpire;
    private RelativeLayout mRlrepeat;
    private TextView mTvRepeat;
    private RelativeLayout mRlexpecttomato;
    private TextView mTvexpecttomato;
    /**
     * Expected tomato count, 1 for a new task, shown with the suffix "个".
     */
    private int mTomatoCount = 1;
    private RelativeLayout mRlmindeverytime;
    private TextView mTvmindeverytime;
    private EditText mEttitle;
    /**
     * Minutes per focus session, 25 for a new task, shown with the suffix "分钟".
     */
    private int mMindTime = Pomodoro.DEFAULT_WORK_LENGTH;

    /**
     * Date string in the DateUtil.mFormatter format, which the date dialog parses back. A new task
     * starts with DateUtil.getDayEnd().
     */
    private String mExpire = DateUtil.getDayEnd();
    private Thing mThing;
    /**
     * 0 means no repeat. Save and initData both take the plain-expire path only for 0.
     */
    private int mRepeat = Constants.NO_REPEAT;
    private EditText mEtremark;
    private RelativeLayout mRlLabel;
    private TextView mTvLabel;
    /**
     * Selected sort id. For a new task it stays at the long default 0 until a sort is picked.
     */
    private long mSortId;
    /**
     * Day string passed to RepeatDialog and ViewUtils.getRepeatStr, defaulting to "12345".
     */
    private String mWeekDay = "12345";
    /**
     * Sort id as loaded, kept so save can tell whether the category changed.
     */
    private long mSourceId;
    private View mLinerepeat;
    private TextView mTvRestore;
    /**
     * True when a Thing came in the intent; decides whether initData copies its values.
     */
    boolean isEdit=true;
    private RelativeLayout mRlFinish;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initToolBar();

        // Without the extra, a fresh Thing is used, so mThing is never null afterwards.
        mThing = getIntent().getParcelableExtra("thing");
        if (mThing == null) {
            mThing = new Thing();
            isEdit = false;
        } else {
            isEdit = true;
        }
        // The title is edit_task in both modes.
        setTitle(R.string.edit_task);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mEtremark = findViewById(R.id.et_remark);
        mRlmindeverytime = findViewById(R.id.rl_mind_every_time);
        mTvmindeverytime = findViewById(R.id.tv_mind_every_time);
        mRlexpecttomato = findViewById(R.id.rl_expect_tomato);
        mTvexpecttomato = findViewById(R.id.tv_expect_tomato);
        mLinerepeat = findViewById(R.id.line_repeat);
        mRlrepeat = findViewById(R.id.rl_repeat);
        mTvRepeat = findViewById(R.id.tv_repeat);
        mRlexpire = findViewById(R.id.rl_expire);
        mTvexpire = findViewById(R.id.tv_expire);
        mRllevel = findViewById(R.id.rl_level);
        mTvlevel = findViewById(R.id.tv_level);
        mEttitle = findViewById(R.id.et_title);
        mRlLabel = findViewById(R.id.rl_label);
        mTvLabel = findViewById(R.id.tv_label);
        mRlFinish = findViewById(R.id.rl_finish);
        mTvRestore = findViewById(R.id.tv_restore);
    }

    private void initData() {
        if (isEdit) {//修改
            mEttitle.setText(mThing.getTitle());
            mEtremark.setText(mThing.getRemark());
            mEttitle.setSelection(mEttitle.getText()
                    .length());
            mLevel = mThing.getLevel();
            // For a repeating task, save writes the computed next date into expire and the user's
            // chosen date into repeatexpire. Reading repeatexpire here shows the chosen date
            // again, falling back to expire when repeatexpire is empty.
            if (mThing.getRepeat() == Constants.NO_REPEAT) {
                mExpire = mThing.getExpire();
            } else {
                if (TextUtils.isEmpty(mThing.getRepeatexpire())) {
                    mExpire = mThing.getExpire();
                } else {
                    mExpire = mThing.getRepeatexpire();
                }
            }
            mTomatoCount = mThing.getTomatoCount();
            mMindTime = mThing.getMindTime();
            mRepeat = mThing.getRepeat();
            mWeekDay = mThing.getWeekDay();
            mSortId = mThing.getSortID();
            // Starting both ids equal means an unchanged category leaves the sort counts alone on
            // save.
            mSourceId = mSortId;
        }
        mTvlevel.setText(ViewUtils.getLevelStr(mLevel));
        mTvexpire.setText(DateUtil.getOffTimeByDateStr(mExpire));
        mTvmindeverytime.setText(mMindTime + "分钟");
        mTvexpecttomato.setText(mTomatoCount + "个");
        mTvRepeat.setText(ViewUtils.getRepeatStr(mRepeat, mWeekDay,mThing.getMonthexpire()));
        // The label text comes from TomatoApplication.sortMap keyed by the sort id.
        mTvLabel.setText(TomatoApplication.sortMap.get(mSortId));
        // The finish row, which holds the restore link, is shown only for finished tasks.
        mRlFinish.setVisibility(mThing.getIsFinish()?View.VISIBLE:View.GONE);
    }

    private void initEvent() {
        mRllevel.setOnClickListener(this);
        mRlexpire.setOnClickListener(this);
        mRlrepeat.setOnClickListener(this);
        mRlexpecttomato.setOnClickListener(this);
        mRlmindeverytime.setOnClickListener(this);
        mRlLabel.setOnClickListener(this);
        mTvRestore.setOnClickListener(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Returns at once without saving when the title is empty.
            if (TextUtils.isEmpty(mEttitle.getText())) {
                ToastUtil.showLongToast(this, getString(R.string.titile_not_null));
                return true;
            }
            // For a repeating task, a date is computed from mExpire, today and the repeat
            // settings. When DateUtil.compareDate(expire, mExpire) returns false the chosen date
            // is kept, otherwise the computed one is stored.
            if (mRepeat != Constants.NO_REPEAT) {
                String expire = DateUtil.getRepeatThingNowDate(mExpire,
                        DateUtil.getCurrentDate(), mRepeat, mWeekDay);
                if (!DateUtil.compareDate(expire, mExpire)) {
                    mThing.setExpire(mExpire);
                } else {
                    mThing.setExpire(expire);
                }
            } else {
                mThing.setExpire(mExpire);
            }
            // Always stores the chosen date here, whatever expire became, so initData can restore
            // it.
            mThing.setRepeatexpire(mExpire);
            mThing.setTitle(mEttitle.getText()
                    .toString());
            mThing.setLevel(mLevel);
            mThing.setRepeat(mRepeat);
            mThing.setTomatoCount(mTomatoCount);
            mThing.setMindTime(mMindTime);
            mThing.setWeekDay(mWeekDay);

            mThing.setSortID(mSortId);
            // The create date is rewritten on every save, edits included.
            mThing.setCreateDate(DateUtil.getCurrentDateTime());
            if (TextUtils.isEmpty(mEtremark.getText())) {
                mThing.setRemark("");
            } else {
                mThing.setRemark(mEtremark.getText()
                        .toString());
            }
            RepositoryFactory.getInstance()
                    .getThingRepository()
                    .saveOrUpdate(mThing);
            // When the sort changed, the old sort's count goes down and the new one's goes up. For
            // a new task mSourceId is 0, so the decrement targets id 0. A new task left at id 0
            // changes no count.
            if (mSourceId != mSortId) {
                RepositoryFactory.getInstance()
                        .getSortRepository()
                        .minusCountBySortID(mSourceId);
                RepositoryFactory.getInstance()
                        .getSortRepository()
                        .addCountBySortID(mThing.getSortID());
            }
            // Both events are posted after the writes so listeners reload updated tasks and sort
            // counts.
            EventBus.getDefault()
                    .post(new ThingChangeEvent());
            EventBus.getDefault()
                    .post(new SortChangeEvent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View v) {
        if (v == mRllevel) {
            // The order of these four entries fixes the index stored in mLevel: none, then level1
            // to level3.
            final ListBottomDialog dialog = new ListBottomDialog(this, mLevel, "优先级",
                    new ArrayList<String>() {
                        {
                            add(TomatoApplication.getContext()
                                    .getString(R.string.no_level));
                            add(TomatoApplication.getContext()
                                    .getString(R.string.level1));
                            add(TomatoApplication.getContext()
                                    .getString(R.string.level2));
                            add(TomatoApplication.getContext()
                                    .getString(R.string.level3));
                        }
                    });
            dialog.setOnSelectListener(new ListBottomDialog.OnSelectListener() {
                // The selection applies immediately; the sure button only refreshes the label and
                // closes.
                @Override public void onselect(int position) {
                    mLevel = position;
                    String levelStr = ViewUtils.getLevelStr(mLevel);
                    mTvlevel.setText(levelStr);
                }
            });
            dialog.setOnSureClickListener(new ListBottomDialog.OnsureClickListener() {
                @Override public void onSureClick() {
                    String levelStr = ViewUtils.getLevelStr(mLevel);
                    mTvlevel.setText(levelStr);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v == mRlexpire) {
            final DateBottomDialog dateBottomDialog = new DateBottomDialog(this);
            // The dialog opens on the current expire date. If parsing fails, the calendar stays at
            // now.
            final Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(DateUtil.mFormatter.parse(mExpire));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Tapping an item commits the date and closes the dialog.
            dateBottomDialog.setOnItemClickListener(new DateBottomDialog.OnItemClickListener() {
                @Override public void onItemClick(String data) {
                    mExpire = data;
                    mTvexpire.setText(DateUtil.getOffTimeByDateStr(data));
                    dateBottomDialog.dismiss();
                }
            });
            // Scrolling updates mExpire and the label live without closing.
            dateBottomDialog.setOnSelectListener(new DateBottomDialog.OnSelectListener() {
                @Override public void onselect(String data) {
                    mExpire = data;
                    mTvexpire.setText(DateUtil.getOffTimeByDateStr(data));
                }
            });
            dateBottomDialog.setOnSureClickListener(new DateBottomDialog.OnsureClickListener() {
                @Override public void onSureClick() {
                    // If no date is set on confirm, today at 00:00:00.000 is formatted into
                    // mExpire and the label shows DateUtil.getOffTime for it.
                    if (TextUtils.isEmpty(mExpire)) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        String offTime = DateUtil.getOffTime(calendar);
                        mExpire = DateUtil.mFormatter.format(calendar.getTime());
                        mTvexpire.setText(offTime);
                    }
                    dateBottomDialog.dismiss();
                }
            });
            dateBottomDialog.show();
            // Calendar.MONTH is zero-based, so 1 is added: a March date gives MONTH 2 and passes
            // 3.
            dateBottomDialog.setSelectDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } else if (v == mRlrepeat) {
            // Repeat type and days change only on confirm. The Thing's monthexpire is passed in
            // for display but never modified here.
            final RepeatDialog dialog = new RepeatDialog(this, mRepeat, mWeekDay,mThing.getMonthexpire());
            dialog.setOnSureClickListener(new RepeatDialog.OnsureClickListener() {
                @Override public void onSureClick(int repeattype, String day) {
                    mRepeat = repeattype;
                    mWeekDay = day;
                    mTvRepeat.setText(ViewUtils.getRepeatStr(mRepeat, mWeekDay,mThing.getMonthexpire()));
                }
            });
            dialog.show();
        } else if (v == mRlexpecttomato) {
            // The same CountBottomDialog type serves both counts, built here with 100 and 1 and
            // below with 120 and 1. The chosen value is written on select, and confirm only closes
            // the dialog and refreshes the label.
            final CountBottomDialog dialog = new CountBottomDialog(this, mTomatoCount, "预计番茄",
                    100, 1);
            dialog.setOnSelectListener(new CountBottomDialog.OnSelectListener() {
                @Override public void onselect(int count) {
                    mTomatoCount = count;
                    mTvexpecttomato.setText(mTomatoCount + "个");
                }
            });
            dialog.setOnSureClickListener(new CountBottomDialog.OnsureClickListener() {
                @Override public void onSureClick() {
                    dialog.dismiss();
                    mTvexpecttomato.setText(mTomatoCount + "个");
                }
            });
            dialog.show();
        } else if (v == mRlmindeverytime) {
            final CountBottomDialog dialog = new CountBottomDialog(this, mMindTime, "每次专注", 120,
                    1);
            dialog.setOnSelectListener(new CountBottomDialog.OnSelectListener() {
                @Override public void onselect(int minutes) {
                    mMindTime = minutes;
                    mTvmindeverytime.setText(mMindTime + "分钟");
                }
            });

            dialog.setOnSureClickListener(new CountBottomDialog.OnsureClickListener() {
                @Override public void onSureClick() {
                    dialog.dismiss();
                    mTvmindeverytime.setText(mMindTime + "分钟");
                }
            });
            dialog.show();
        } else if (v == mRlLabel) {
            // This dialog reports a sort id as a long, which is stored directly as mSortId and
            // looked up in sortMap for the label.
            final StringSelectBottomDialog dialog = new StringSelectBottomDialog(this, mSortId,
                    "清单");
            dialog.setOnSelectListener(new StringSelectBottomDialog.OnSelectListener() {
                @Override public void onselect(long sortId) {
                    mSortId = sortId;
                    mTvLabel.setText(TomatoApplication.sortMap.get(mSortId));
                }
            });
            dialog.setOnSureClickListener(new StringSelectBottomDialog.OnsureClickListener() {
                @Override public void onSureClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v == mTvRestore) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.restore_desc))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                // After confirmation, the task is reopened with its used tomato count reset to 0.
                // It is saved and its sort's count is incremented, both events are posted, and the
                // screen closes without applying other unsaved edits.
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mThing.setIsFinish(false);
                    mThing.setUsedTomataCount(0);
                    RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(mThing);
                    EventBus.getDefault().post(new ThingChangeEvent());
                    RepositoryFactory.getInstance().getSortRepository().addCountBySortID(mThing.getSortID());
                    EventBus.getDefault().post(new SortChangeEvent());
                    finish();
                }
            }).show();
        }
    }
}
