/*
 * Shows a month calendar above a list of the things due on the selected day, and lets the user
 * reschedule or delete them. The selected year, month and day are stored in fields:
 * onActivityCreated sets them to today, and onCalendarSelect sets them again on each selection.
 * initData rebuilds the day list from them, and refreshMonthThing marks the days of a month that
 * have things. Swipe menus and long-press dialogs change a thing's expire value or delete it, save
 * through the repository and post events over EventBus. The fragment registers in onCreateView, so
 * onActivityCreated relies on the views found there.
 */
package com.zenronex.tomato.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.AddActivity;
import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.adapter.ExpandAdapter;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.comparator.LevelComparator;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.CalendarDateRefreshEvent;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.model.Group;
import com.zenronex.tomato.view.DragFloatActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalendarFragment extends BaseFragment implements View.OnClickListener,
        CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener, DragFloatActionButton.OnOneClickListener {


    /**
     * Selected date, held as calendar numbers; months below 10 are zero-padded when turned into
     * query strings, so month 3 becomes "03".
     */
    private int mSelectYear;
    private int mSelectMonth;
    private int mSelectDay;
    /**
     * Holds the year and month only, for example year followed by "年3月"; it stays null until
     * onCalendarSelect runs.
     */
    private String mCalendarTitle;//顶部标题,显示选中的日期
    /**
     * Flat list given to the adapter: each Group header is followed directly by the Thing objects
     * it counts. initData clears and refills it on every reload.
     */
    private ArrayList<Object> mAllThings = new ArrayList<>(); ////数据集合实体

    private CalendarView mCalendarView;
    private SwipeMenuRecyclerView mRvTask;
    private LinearLayout mLLNoData;
    private ExpandAdapter mAdapter;

    private DragFloatActionButton mFabAdd;//添加按钮
    /**
     * Builds the right-side menu for each row by view type; rows of any other type, such as group
     * headers, get no menu.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            // Unfinished and finished items get different menus; the click listener relies on
            // this menu order (0 today, 1 tomorrow, 2 pending, 3 delete).
            if (viewType == ExpandAdapter.THING_ITEM_TYPE) {//未完成分组下的item以及日历面板下的未完成的item
                // 1. 今天 2 .明天 3. 待定 4.删除
                SwipeMenuItem todayItem = new SwipeMenuItem(getActivity()).setBackgroundColorResource(R.color.color_red)
                        .setText(getString(R.string.today))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                SwipeMenuItem tomorrowItem = new SwipeMenuItem(getActivity()).setBackgroundColorResource(R.color.color_ff9c00)
                        .setText(getString(R.string.tomorrow))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                SwipeMenuItem daidingItem = new SwipeMenuItem(getActivity()).setBackgroundColorResource(R.color.color_c8c7cd)
                        .setText(getString(R.string.daiding))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()).setBackgroundColorResource(R.color.color_ff3a31)
                        .setText(getString(R.string.delete))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(todayItem);
                rightMenu.addMenuItem(tomorrowItem);
                rightMenu.addMenuItem(daidingItem);
                rightMenu.addMenuItem(deleteItem);
            } else if (viewType == ExpandAdapter.THING_FINISH_TYPE) {//已完成分组下的item以及日历面板下的已完成的item
                // 1.删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()).setBackgroundColorResource(R.color.color_ff3a31)
                        .setText(getString(R.string.delete))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_70))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }

        }
    };
    /**
     * Turns swipe-menu taps into edits. Rescheduling saves the thing and posts ThingChangeEvent;
     * deleting goes through deleteThing.
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge) {
            // The menu is closed first, so it does not stay open over a row that may be rebound
            // once the data changes.
            bridge.closeMenu();
            int direction = bridge.getDirection();
            int listPosition = bridge.getAdapterPosition();
            int menuPosition = bridge.getPosition();
            // Only right menus are built in the creator, so the right side is the only
            // direction handled.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {//右侧菜单
                // The position can point at a Group header; the instanceof check ignores taps on
                // those.
                Object o = mAdapter.getItem(listPosition);
                if (o instanceof Thing) {
                    Thing thing = (Thing) o;
                    // Which branch runs depends on the thing's finished flag. It must agree with
                    // the view type the adapter gave the row, because the finished menu has only
                    // delete at position 0, while the unfinished menu has four items.
                    if (!thing.getIsFinish()) {
                        if (menuPosition == 0) {
                            // The "today" choice moves the expire value to the end of the current
                            // day, as supplied by DateUtil.
                            thing.setExpire(DateUtil.getDayEnd());
                            RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                            EventBus.getDefault().post(new ThingChangeEvent());
                        } else if (menuPosition == 1) {
                            thing.setExpire(DateUtil.getTomorrowEnd());
                            RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                            EventBus.getDefault().post(new ThingChangeEvent());
                        } else if (menuPosition == 2) {
                            // The "pending" choice stores an empty expire string, so the thing
                            // keeps no date.
                            thing.setExpire("");
                            RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                            EventBus.getDefault().post(new ThingChangeEvent());
                        } else if (menuPosition == 3) {
                            deleteThing(thing);
                        }
                    } else {
                        //已经完成的分组,滑动删除
                        if (menuPosition == 0) {
                            deleteThing(thing);
                        }
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_calendar, null);
        mCalendarView = view.findViewById(R.id.calendarView);
        mRvTask = view.findViewById(R.id.rv_task);
        mLLNoData = view.findViewById(R.id.ll_no_data);
        mFabAdd = view.findViewById(R.id.fab_add);

        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        // The add button has two listeners: onClick is empty, and adding happens through
        // onOneClick.
        mFabAdd.setOnOneClickListener(this);
        mFabAdd.setOnClickListener(this);
        // Registered in onCreateView and unregistered in onDestroyView, so a view built again
        // registers again.
        EventBus.getDefault().register(this);
        return view;
    }


    /**
     * Returns the title from the last date selection, or null if no selection has happened yet.
     */
    public String getCalendarTitle() {
        return mCalendarTitle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here rather than at field setup because the RecyclerView found in
        // onCreateView must already exist.
        mAdapter = new ExpandAdapter(getActivity(), false);
        mRvTask.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvTask.setSwipeMenuCreator(mSwipeMenuCreator);
        mRvTask.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mRvTask.setAdapter(mAdapter);
        // Starts on today's date so that the first refresh shows the current day and month.
        mSelectYear = mCalendarView.getCurYear();
        mSelectMonth = mCalendarView.getCurMonth();
        mSelectDay = mCalendarView.getCurDay();
        refresh();

        // Toggling a thing's finished state in the adapter posts a ThingChangeEvent with no thing
        // or flag set.
        mAdapter.setOnCheckListener(new ExpandAdapter.OnCheckListener() {
            @Override
            public void onCheck() {
                EventBus.getDefault().post(new ThingChangeEvent());
            }
        });
        // Long-press dialogs use the same index mapping as the swipe menu: 0 today, 1 tomorrow, 2
        // pending, 3 delete for open things, and only delete at 0 for finished ones.
        mAdapter.setOnLongClickListener(new ExpandAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(final Thing thing) {

                if (!thing.getIsFinish()) {
                    //待完成 分组下长按item 选择操作项
                    new AlertDialog.Builder(getActivity())
                            .setItems(new String[]{getString(R.string.today), getString(R.string.tomorrow), getString(R.string.daiding), getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        thing.setExpire(DateUtil.getDayEnd());
                                        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                                        EventBus.getDefault().post(new ThingChangeEvent());
                                    } else if (which == 1) {
                                        thing.setExpire(DateUtil.getTomorrowEnd());
                                        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                                        EventBus.getDefault().post(new ThingChangeEvent());
                                    } else if (which == 2) {
                                        thing.setExpire("");
                                        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                                        EventBus.getDefault().post(new ThingChangeEvent());
                                    } else if (which == 3) {
                                        deleteThing(thing);
                                    }
                                }
                            })
                            .show();
                } else {
                    //已完成分组下长按item 选择操作项
                    new AlertDialog.Builder(getActivity())
                            .setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        deleteThing(thing);
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void deleteThing(Thing thing) {
        // Delete the row, then lower the sort's count for an unfinished thing (a finished one left
        // the count when it was finished), so the count matches the remaining open things; post
        // both events so every list reloads.
        RepositoryFactory.getInstance().getThingRepository().delete(thing);//从数据库中删除
        if (!thing.getIsFinish()) {
            RepositoryFactory.getInstance().getSortRepository().minusCountBySortID(thing.getSortID());//分类表中的数量减1
        }
        EventBus.getDefault().post(new SortChangeEvent());
        EventBus.getDefault().post(new ThingChangeEvent());
    }


    /*
     * 刷新
     * */
    @Subscribe
    public void onEventMainThread(CalendarDateRefreshEvent event) {
        // With no threadMode given, EventBus calls this on the posting thread, so the event must
        // be posted from the main thread because refresh updates views. The reload uses the stored
        // selection, not any data in the event.
        refresh();
    }

    /**
     * Rebuilds the selected day's list first, then the markers for the selected month.
     */
    private void refresh() {
        initData(mSelectYear, mSelectMonth, mSelectDay);
        refreshMonthThing(mSelectYear, mSelectMonth);
    }

    private void initData(int year, int month, int day) {
        // An order preference of 1 sorts each sort group with LevelComparator; any other value
        // keeps the order the repository returned. Both casts fail at runtime if the stored values
        // have another type.
        int order = (int) SPUtils.getObject("key_order", 0);
        boolean hideFinish = (boolean) SPUtils.getObject("key_hide_finish", false);
        mAllThings.clear();
        // Zero-pads month and day to build a yyyy-MM-dd string; month 3 and day 7 give year +
        // "-03-07".
        String month_ = "";
        if (month < 10) {
            month_ = "0" + month;
        } else {
            month_ = month + "";
        }
        String day_ = "";
        if (day < 10) {
            day_ = "0" + day;
        } else {
            day_ = day + "";
        }
        String currentStr = year + "-" + month_ + "-" + day_;


        List<Thing> thingList = RepositoryFactory.getInstance().getThingRepository().queryByExpiredDateTodo(currentStr, 0);
        // A null or empty result adds no unfinished groups; finished things below may still be
        // added.
        if (thingList != null && thingList.size() > 0) {
            // LinkedHashMap keeps sorts in the order they first appear in the query result. For
            // example, sort IDs 2, 5, 2 give group 2 with two things, then group 5 with one.
            LinkedHashMap<Long, List<Thing>> listLinkedHashMap = new LinkedHashMap<>();
            for (Thing thing : thingList) {
                if (listLinkedHashMap.containsKey(thing.getSortID())) {
                    listLinkedHashMap.get(thing.getSortID()).add(thing);
                } else {
                    List<Thing> childItems = new ArrayList<>();
                    childItems.add(thing);
                    listLinkedHashMap.put(thing.getSortID(), childItems);
                }
            }

            Set<Long> sortIdSet = listLinkedHashMap.keySet();
            for (Long sortId : sortIdSet) {
                List<Thing> things = listLinkedHashMap.get(sortId);
                // Sorts only within each group, in place; the order of the groups themselves is
                // not changed.
                if (order == 1) {
                    Collections.sort(things, new LevelComparator());
                }
                Group group = new Group();
                group.setCount(things.size());
                // The header title is looked up in TomatoApplication.sortMap by the group's sort
                // ID.
                group.setTitle(TomatoApplication.sortMap.get(sortId));
                mAllThings.add(group);
                mAllThings.addAll(things);

            }
        }

        // Finished things form a single trailing group across all sorts. They are skipped
        // completely when the hide-finished preference is true.
        if (!hideFinish) {
            List<Thing> doneThings = RepositoryFactory.getInstance().getThingRepository().queryByExpiredDateDone(currentStr);
            if (doneThings != null && doneThings.size() > 0) {
                Group group = new Group();
                group.setCount(doneThings.size());
                group.setTitle(getString(R.string.finish_title));
                mAllThings.add(group);
                mAllThings.addAll(doneThings);
            }

        }


        // An empty list shows the no-data view in place of an empty RecyclerView.
        if (mAllThings == null || mAllThings.size() == 0) {
            mLLNoData.setVisibility(View.VISIBLE);
        } else {
            mLLNoData.setVisibility(View.GONE);
        }
        // The whole list is rebound, because items can move between groups or disappear.
        mAdapter.setData(mAllThings);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMonthChange(int year, int month) {
        // A month swipe refreshes only the day markers; the selected day and its list stay
        // unchanged.
        refreshMonthThing(year, month);
    }

    /*
        月份修改时,刷新月视图下的事务点
     */
    private void refreshMonthThing(int year, int month) {

        String month_ = "";
        if (month < 10) {
            month_ = "0" + month;
        } else {
            month_ = month + "";
        }
        // Builds a yyyy-MM prefix, for example year + "-03", for the month query.
        String yearMonthStr = year + "-" + month_;
        List<Thing> thingList = RepositoryFactory.getInstance().getThingRepository().queryByExpiredDate(yearMonthStr);
        Map<String, Calendar> schemeMap = new HashMap<>();
        // Finished things get no marker when they are hidden, which keeps the markers consistent
        // with the day list.
        boolean hideFinish = (boolean) SPUtils.getObject("key_hide_finish", false);
        for (int i = 0; i < thingList.size(); i++) {
            Thing thing = thingList.get(i);
            if (hideFinish && thing.getIsFinish()) {
                //是隐藏就完成项,并且当前是已完成项
                continue;
            }
            // Year and month come from the arguments, and the day from the thing's expire value:
            // the text before the first space, split on "-", third part. So ".. -03-07 23:59"
            // gives day 7. Each returned thing needs an expire value in that form.
            Calendar schemeCalendar = getSchemeCalendar(year, month, Integer.parseInt(thing.getExpire().split(" ")[0].split("-")[2]), "事");
            // The map is keyed by the Calendar's string form, so setSchemeDate receives one entry
            // per distinct key.
            schemeMap.put(schemeCalendar.toString(), schemeCalendar);
        }
        mCalendarView.setSchemeDate(schemeMap);
    }

    private Calendar getSchemeCalendar(int year, int month, int day, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(getResources().getColor(R.color.colorAccent));
        calendar.setScheme(scheme);
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The selection is stored so that refresh and goToAddActivity use the chosen day later.
        mSelectYear = calendar.getYear();
        mSelectMonth = calendar.getMonth();
        mSelectDay = calendar.getDay();
        // The cast requires MainActivity as the host activity; any other host throws
        // ClassCastException.
        mCalendarTitle = calendar.getYear() + "年" + calendar.getMonth() + "月";
        ((MainActivity) getActivity()).setTitle(mCalendarTitle);
        // Only the day list reloads here; month markers are updated through onMonthChange.
        initData(calendar.getYear(), calendar.getMonth(), calendar.getDay());
    }

    public void setCurrent() {
        // May be called before onCreateView or after the view is gone, so a null calendar view is
        // skipped.
        if (mCalendarView != null)
            mCalendarView.scrollToCurrent();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so a recreated view does not register
        // twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onOneClick() {
        goToAddActivity();
    }


    /**
     * Defaults to an "all" sort with SORT_ALL_ID, and uses the home fragment's current sort
     * instead when one exists. The selected day is sent as the default date for the new thing.
     */
    public void goToAddActivity() {
        Sort sort = new Sort();
        sort.setSortname(getString(R.string.all));
        sort.setId(TomatoApplication.SORT_ALL_ID);
        HomeFragment homeFragment = ((MainActivity) getActivity()).getHomeFragment();
        if (homeFragment != null) {
            Sort s = homeFragment.getSort();
            if (s != null) {
                sort = s;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("sort", sort);
        intent.putExtra("date", DateUtil.getSelectDay(mSelectYear, mSelectMonth, mSelectDay));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(getContext(), AddActivity.class);
        startActivity(intent);
    }
}
