/*
 * Shows the things of the chosen list in today, tomorrow, later and finished groups, and lets the
 * user reschedule, delete and pick or manage lists. refresh() is the one rebuild path: it reads
 * the repositories, sorts things into groups by due day, and flattens Group headers and Thing rows
 * into mAllThings for ExpandAdapter. Swipe menus and the long-press dialog both go through
 * onThingAction, which writes through RepositoryFactory and posts ThingChangeEvent or
 * SortChangeEvent on EventBus rather than calling refresh() itself. mSort and the views are set in
 * onCreateView, so refresh() can only run after the view exists.
 */
package com.zenronex.tomato.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.AddActivity;
import com.zenronex.tomato.activity.CreateSortActivity;
import com.zenronex.tomato.adapter.ExpandAdapter;
import com.zenronex.tomato.adapter.ManageSortAdapter;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页:当前清单的待办,按今天、明天、以后、已完成分组
 */
public class HomeFragment extends BaseFragment {

    /**
     * Flat list given to the adapter: each Group header is followed by its Thing rows only when
     * that group is expanded. It is rebuilt from empty on every refresh().
     */
    private ArrayList<Object> mAllThings = new ArrayList<>();
    /**
     * May be the all-lists entry from createAllSort, which has an id and a name but no color or
     * count.
     */
    private Sort mSort;//当前选中的清单

    private TextView mTvSort;
    private SwipeMenuRecyclerView mRvTask;
    private LinearLayout mLLNoData;
    /**
     * Created in onActivityCreated; refresh() and both menu listeners use it.
     */
    private ExpandAdapter mAdapter;

    // Same menus as CalendarFragment, for unfinished and finished items.
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Items are added in a fixed order because onThingAction reads the tapped item's
            // index: unfinished rows get today, tomorrow, undecided and delete as 0 to 3, finished
            // rows only delete as 0. Header rows get no menu.
            if (viewType == ExpandAdapter.THING_ITEM_TYPE) {
                // 1. 今天 2 .明天 3. 待定 4.删除
                rightMenu.addMenuItem(createMenuItem(R.color.color_red, R.string.today));
                rightMenu.addMenuItem(createMenuItem(R.color.color_ff9c00, R.string.tomorrow));
                rightMenu.addMenuItem(createMenuItem(R.color.color_c8c7cd, R.string.daiding));
                rightMenu.addMenuItem(createMenuItem(R.color.color_ff3a31, R.string.delete));
            } else if (viewType == ExpandAdapter.THING_FINISH_TYPE) {
                rightMenu.addMenuItem(createMenuItem(R.color.color_ff3a31, R.string.delete));
            }
        }
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge) {
            // The menu is closed before the action runs, since the action may remove or move the
            // row.
            bridge.closeMenu();
            if (bridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {//右侧菜单
                // getAdapterPosition picks the row; getPosition below is the index of the tapped
                // menu item, which onThingAction maps to an action.
                Object o = mAdapter.getItem(bridge.getAdapterPosition());
                // Group headers have no menu, so only Thing rows go on.
                if (o instanceof Thing) {
                    onThingAction((Thing) o, bridge.getPosition());
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mTvSort = view.findViewById(R.id.tv_sort);
        mRvTask = view.findViewById(R.id.rv_task);
        mLLNoData = view.findViewById(R.id.ll_no_data);
        mTvSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        view.findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddActivity.class);
                // The current list, possibly the all-lists one, goes along as a Parcelable extra
                // under "sort".
                intent.putExtra("sort", mSort);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        // Must be set before refresh() first runs in onActivityCreated.
        mSort = createAllSort();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new ExpandAdapter(getActivity(), true);
        mRvTask.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvTask.setSwipeMenuCreator(mSwipeMenuCreator);
        mRvTask.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mRvTask.setAdapter(mAdapter);
        mAdapter.setOnCheckListener(new ExpandAdapter.OnCheckListener() {
            @Override
            public void onCheck() {
                // Only broadcasts the change; refresh() is not called here.
                EventBus.getDefault().post(new ThingChangeEvent());
            }
        });
        // The adapter only stores the new expand state; the list is rebuilt to show or hide the
        // group's items.
        mAdapter.setOnExpandListener(new ExpandAdapter.OnExpandClickListener() {
            @Override
            public void onExpandClick() {
                refresh();
            }
        });
        mAdapter.setOnLongClickListener(new ExpandAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(final Thing thing) {
                // The choices mirror the swipe menu so the chosen index means the same action in
                // onThingAction; a finished thing offers only delete at index 0.
                String[] items = thing.getIsFinish()
                        ? new String[]{getString(R.string.delete)}
                        : new String[]{getString(R.string.today), getString(R.string.tomorrow), getString(R.string.daiding), getString(R.string.delete)};
                new AlertDialog.Builder(getActivity())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onThingAction(thing, which);
                            }
                        })
                        .show();
            }
        });
        // First load, once the adapter and its listeners are in place.
        refresh();
    }

    public Sort getSort() {
        return mSort;
    }

    /**
     * Builds a new all-lists Sort on each call. Only id and name are set, so its count stays 0,
     * and showSortDialog relies on that when it adds up the counts.
     */
    private Sort createAllSort() {
        Sort sort = new Sort();
        sort.setId(TomatoApplication.SORT_ALL_ID);
        sort.setSortname(getString(R.string.all));
        return sort;
    }

    /**
     * Color and text come in as resource ids. Width is a fixed dimension and height fills the row.
     */
    private SwipeMenuItem createMenuItem(int color, int text) {
        return new SwipeMenuItem(getActivity()).setBackgroundColorResource(color)
                .setText(getString(text))
                .setTextColor(getResources().getColor(R.color.white))
                .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_70))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 滑动菜单和长按菜单的操作:未完成的 0今天 1明天 2待定 3删除,已完成的 0删除
     */
    private void onThingAction(Thing thing, int position) {
        // Delete is index 0 for a finished thing and index 3 for an unfinished one. For example,
        // tapping the fourth swipe item of an unfinished row gives position 3 and deletes it.
        if (thing.getIsFinish() ? position == 0 : position == 3) {
            RepositoryFactory.getInstance().getThingRepository().delete(thing);
            // A finished thing already left its list's count when it was finished.
            if (!thing.getIsFinish()) {
                RepositoryFactory.getInstance().getSortRepository().minusCountBySortID(thing.getSortID());
            }
            // Both events are posted because a delete changes list counts as well as the things.
            EventBus.getDefault().post(new SortChangeEvent());
            EventBus.getDefault().post(new ThingChangeEvent());
            return;
        }
        // Other indexes set the due time: 0 the end of today, 1 the end of tomorrow, anything else
        // (2, undecided) an empty string, which refresh() puts under later.
        if (position == 0) {
            thing.setExpire(DateUtil.getDayEnd());
        } else if (position == 1) {
            thing.setExpire(DateUtil.getTomorrowEnd());
        } else {
            thing.setExpire("");
        }
        // Replaces the stored row with the same id.
        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
        EventBus.getDefault().post(new ThingChangeEvent());
    }

    /**
     * 重新加载当前清单的待办
     */
    public void refresh() {
        // The chosen list may have been renamed or deleted; MainActivity refills sortMap first.
        if (mSort.getId() != TomatoApplication.SORT_ALL_ID) {
            String name = TomatoApplication.sortMap.get(mSort.getId());
            if (name == null) {
                // A deleted list falls back to all lists instead of showing nothing.
                mSort = createAllSort();
            } else {
                mSort.setSortname(name);
            }
        }
        mTvSort.setText(mSort.getSortname());

        // Sort order and the hide-finished switch are read from preferences on every refresh, so a
        // changed setting shows on the next reload. order is passed straight to queryBySortID.
        int order = (int) SPUtils.getObject("key_order", 0);
        boolean hideFinish = (boolean) SPUtils.getObject("key_hide_finish", false);
        String today = DateUtil.getTodayYearMonthDayDateStr();
        String tomorrow = DateUtil.getTomorrowYearMonthDayDateStr();
        List<Thing> todayThings = new ArrayList<>();
        List<Thing> tomorrowThings = new ArrayList<>();
        List<Thing> laterThings = new ArrayList<>();
        // Overdue things count as today's, things with no date as later, as ExpandAdapter
        // assumes when it opens the group a restored thing goes back to.
        for (Thing thing : RepositoryFactory.getInstance().getThingRepository().queryBySortID(mSort.getId(), order)) {
            // An empty expiry skips the date parse and becomes an empty day.
            String day = TextUtils.isEmpty(thing.getExpire()) ? "" : DateUtil.getYearMonthDayDateStr(thing.getExpire());
            if (day.isEmpty()) {
                laterThings.add(thing);
            } else if (day.compareTo(today) <= 0) {
                todayThings.add(thing);
            } else if (day.equals(tomorrow)) {
                tomorrowThings.add(thing);
            } else {
                laterThings.add(thing);
            }
        }

        // Cleared first because addGroup appends to this shared list. Groups appear in the order
        // they are added.
        mAllThings.clear();
        addGroup(getString(R.string.today), "key_today_expand_state", todayThings);
        addGroup(getString(R.string.tomorrow), "key_tomorrow_expand_state", tomorrowThings);
        addGroup(getString(R.string.later), "key_todo_expand_state", laterThings);
        // With hide-finished on, finished things are not even queried.
        if (!hideFinish) {
            addGroup(getString(R.string.finish_title), "key_finish_expand_state",
                    RepositoryFactory.getInstance().getThingRepository().queryFinishThing(mSort.getId()));
        }
        // The empty view shows only when every group was empty, since addGroup adds nothing, not
        // even a header, for an empty group.
        mLLNoData.setVisibility(mAllThings.size() == 0 ? View.VISIBLE : View.GONE);
        // The "all" list shows each thing's list name after its title.
        mAdapter.setShowSort(mSort.getId() == TomatoApplication.SORT_ALL_ID);
        mAdapter.setData(mAllThings);
        // The whole list is rebound, because its length and row types may all have changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 非空的分组加一个标题,展开时再加其中的待办
     */
    private void addGroup(String title, String expandSp, List<Thing> things) {
        // Null or empty gives no header at all.
        if (things == null || things.size() == 0) {
            return;
        }
        Group group = new Group();
        group.setTitle(title);
        // count is the full group size even when collapsed, so a collapsed header still shows how
        // many rows it hides.
        group.setCount(things.size());
        group.setExpandSp(expandSp);
        mAllThings.add(group);
        // The expand state defaults to true, so a group that was never toggled shows its items.
        if ((boolean) SPUtils.getObject(expandSp, true)) {
            mAllThings.addAll(things);
        }
    }

    /**
     * 选择清单:全部和各清单及其待办数,可新建或管理清单
     */
    private void showSortDialog() {
        // The all-lists entry is at index 0, so the dialog's index which maps straight onto sorts.
        final List<Sort> sorts = new ArrayList<>();
        sorts.add(createAllSort());
        sorts.addAll(RepositoryFactory.getInstance().getSortRepository().queryAll());
        // Adds up every list's stored unfinished count; the all entry adds 0. For example, lists
        // with 3 and 2 make the first row show (5).
        int allCount = 0;
        for (Sort sort : sorts) {
            allCount += sort.getCount();
        }
        String[] items = new String[sorts.size()];
        for (int i = 0; i < sorts.size(); i++) {
            items[i] = sorts.get(i).getSortname() + " (" + (i == 0 ? allCount : sorts.get(i).getCount()) + ")";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_sort)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen Sort from the query becomes mSort, and refresh() then updates
                        // its name from sortMap.
                        mSort = sorts.get(which);
                        refresh();
                    }
                })
                .setNeutralButton(R.string.create_sort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getContext(), CreateSortActivity.class));
                    }
                })
                .setPositiveButton(R.string.manage_sort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showManageDialog();
                    }
                })
                .show();
    }

    /**
     * 管理清单:长按拖动排序,点击编辑或删除
     */
    private void showManageDialog() {
        // This same sorts list is given to the adapter and later passed to saveOrder when a drag
        // ends.
        final List<Sort> sorts = RepositoryFactory.getInstance().getSortRepository().queryAll();
        ManageSortAdapter adapter = new ManageSortAdapter(sorts);
        RecyclerView rv = new RecyclerView(getContext());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        // ItemTouchHelper moves rows through the adapter's drag callback; enableDragItem turns on
        // the long-press drag.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(adapter));
        itemTouchHelper.attachToRecyclerView(rv);
        adapter.enableDragItem(itemTouchHelper);
        // The order a drag leaves is kept; every place that lists the lists follows it.
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                RepositoryFactory.getInstance().getSortRepository().saveOrder(sorts);
            }
        });
        // A null listener on the positive button just closes the dialog. The dialog is kept so
        // that edit and delete can dismiss it.
        final AlertDialog manageDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.manage_sort)
                .setView(rv)
                .setPositiveButton(R.string.ok, null)
                .show();
        // A long press drags, so editing and deleting are offered on a click.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes sorts, the list the adapter displays.
                final Sort sort = sorts.get(position);
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{getString(R.string.edit_sort), getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Closed before the editor opens, so the dialog does not show
                                    // a list the editor may change.
                                    manageDialog.dismiss();
                                    Intent intent = new Intent(getContext(), CreateSortActivity.class);
                                    intent.putExtra("sort", sort);
                                    startActivity(intent);
                                } else {
                                    // deleteSort asks for confirmation and dismisses the manage
                                    // dialog only when the delete goes ahead.
                                    deleteSort(sort, manageDialog);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    private void deleteSort(final Sort sort, final AlertDialog manageDialog) {
        // New things go to the inbox (-1) by default, so it stays.
        if (sort.getId() == -1) {
            ToastUtil.showLongToast(getContext(), "收集箱不能删除");
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.delete_sort_desc, sort.getSortname()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Its things are deleted before the list itself, so no thing is left with
                        // the removed list's id.
                        manageDialog.dismiss();
                        // 删除清单和其中的待办
                        RepositoryFactory.getInstance().getThingRepository().deleteBySortId(sort.getId());
                        RepositoryFactory.getInstance().getSortRepository().delete(sort);
                        // Lists and things both changed, so both events are posted.
                        EventBus.getDefault().post(new SortChangeEvent());
                        EventBus.getDefault().post(new ThingChangeEvent());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
