/*
 * Exercises the to-do screens end to end under Robolectric. Each test launches to MainActivity
 * through AppDriver and works the home list, the add and edit screens and the calendar tab. It
 * uses clicks, synthetic touch drags and dialog buttons, then checks the stored Thing rows, list
 * counts, done records and posted events. Launch leaves the guide list with six open to-dos, which
 * most counts start from. The Events collector is registered on the default EventBus after launch
 * and unregistered after each test, so it sees only what a single test posts. Helpers find rows,
 * popups, dialogs and calendar cells, drag wheels or swipe rows, and idle the main looper through
 * AppDriver between steps.
 */
package com.zenronex.tomato.todo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;
import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.adapter.RVBaseAdapter;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.fragment.CalendarFragment;
import com.zenronex.tomato.fragment.HomeFragment;
import com.zenronex.tomato.view.ScrollPicker;
import com.zenronex.tomato.view.datepicker.date.DatePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, editing, completing, rescheduling and deleting to-dos, and the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h880dp")
public class TodoTest {

    /** Collects the change events the screens post. */
    public static class Events {
        /**
         * Events in posting order; the add test relies on the sort change arriving before the
         * thing change.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(ThingChangeEvent event) {
            got.add(event);
        }

        @Subscribe
        public void on(SortChangeEvent event) {
            got.add(event);
        }
    }

    /**
     * The guide list whose count most tests track, starting at 6.
     */
    private static final String GUIDE = "熟悉番茄清单";

    private final Events events = new Events();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Launches through AppDriver's start-up path and keeps the main activity whose fragments
        // the tests drive.
        main = (MainActivity) AppDriver.launchToMain();
        // Registered after launch, so events posted during start-up are not collected.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Without this, the collector would stay on the shared default bus into later tests.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void addScreenSavesTitleDateCountRepeatLevelRemarkAndList() throws Exception {
        long study = sortId("学习");
        // The fab starts the add activity; next() then brings up the recorded intent as a real
        // activity.
        main.getHomeFragment().getView().findViewById(R.id.fab_add).performClick();
        Activity add = next(main);

        ((EditText) add.findViewById(R.id.edittext)).setText("写周报");
        // Date: the wheel picker, one year on
        add.findViewById(R.id.iv_date).performClick();
        add.findViewById(R.id.tv_change).performClick();
        DatePicker picker = add.findViewById(R.id.datePicker);
        // One row on the first wheel advances the year by one.
        turn(picker.getChildAt(0), 1);
        // Captured before saving so it can be compared with the stored series end; %02d pads month
        // and day to two digits.
        String date = String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth(), picker.getDay());
        assertEquals(LocalDate.now().getYear() + 1, picker.getYear());
        add.findViewById(R.id.tv_save).performClick();
        // Count: two rows on from 1
        add.findViewById(R.id.iv_tomato_count).performClick();
        ScrollPicker count = add.findViewById(R.id.sp_select_tomato);
        // Two rows on from 1 selects 3.
        turn(count, 2);
        assertEquals(3, count.getSelected());
        add.findViewById(R.id.tv_tomato_save).performClick();
        // Repeat, level and remark in their popups
        add.findViewById(R.id.iv_repeat).performClick();
        // Each popup is read as the window view added last, so it must be opened right before use.
        popup(add).findViewById(R.id.rb_repeat_day).performClick();
        add.findViewById(R.id.iv_level).performClick();
        popup(add).findViewById(R.id.rb_level3).performClick();
        add.findViewById(R.id.iv_remark).performClick();
        View remark = popup(add);
        ((EditText) remark.findViewById(R.id.et_remark)).setText("周五前交");
        remark.findViewById(R.id.tv_sure).performClick();
        // List: the list wheel starts on the inbox; two rows on is 学习
        add.findViewById(R.id.iv_label).performClick();
        // The list wheel starts on the inbox; two rows on selects 学习.
        turn(add.findViewById(R.id.label_pick), 2);
        add.findViewById(R.id.tv_label_save).performClick();
        assertEquals("重复:每天 高优先级 每日:3次 清单:学习", text(add, R.id.tv_repeat, R.id.tv_level,
                R.id.tv_tomato_count, R.id.tv_label));

        add.findViewById(R.id.tv_all_save).performClick();

        assertTrue(add.isFinishing());
        Thing thing = thing("写周报");
        // A daily to-do starts today; the chosen date ends the series.
        assertEquals(DateUtil.getCurrentDate(), thing.getExpire());
        assertEquals(date, thing.getRepeatexpire());
        assertEquals(1, thing.getRepeat());
        assertEquals(3, thing.getLevel());
        assertEquals(3, thing.getTomatoCount());
        // The remark, level and count were set above; the minutes keep their default of 25.
        assertEquals(25, thing.getMindTime());
        assertEquals("周五前交", thing.getRemark());
        assertEquals(study, (long) thing.getSortID());
        assertEquals(1, count("学习"));
        // The add screen returns the saved to-do, with its database id, as the "thing" result
        // extra.
        assertEquals(thing.getId(), ((Thing) shadowOf(add).getResultIntent().getParcelableExtra("thing")).getId());
        // Exactly two posts since registration: the sort change first, then the thing change
        // carrying the saved to-do.
        assertEquals(2, events.got.size());
        assertTrue(events.got.get(0) instanceof SortChangeEvent);
        assertEquals(thing.getId(), ((ThingChangeEvent) events.got.get(1)).getThing().getId());
        // Lets the home list reload, then finds the row shown as title(list).
        AppDriver.idle(100);
        assertTrue(AppDriver.describe(main.getHomeFragment().getView()).contains("写周报(学习)"));
    }

    @Test
    public void aRemarkClearedBeforeSavingIsNotSaved() throws Exception {
        main.getHomeFragment().getView().findViewById(R.id.fab_add).performClick();
        Activity add = next(main);
        ((EditText) add.findViewById(R.id.edittext)).setText("买牛奶");
        // A remark is saved and then replaced by an empty one; the empty one must hide the preview
        // and leave no remark stored.
        for (String text : new String[]{"全脂", ""}) {
            add.findViewById(R.id.iv_remark).performClick();
            View remark = popup(add);
            ((EditText) remark.findViewById(R.id.et_remark)).setText(text);
            remark.findViewById(R.id.tv_sure).performClick();
        }
        assertEquals(View.GONE, add.findViewById(R.id.tv_remark).getVisibility());
        add.findViewById(R.id.tv_all_save).performClick();
        assertTrue(TextUtils.isEmpty(thing("买牛奶").getRemark()));
    }

    @Test
    public void editScreenMovesATodoToAnotherListAndRestoresAFinishedOne() throws Exception {
        long study = sortId("学习");
        // Tapping a row's ll_root opens the edit screen for that to-do.
        row(main.getHomeFragment(), "4.单击进入详情查看更多功能", false).findViewById(R.id.ll_root).performClick();
        Activity edit = next(main);
        ((EditText) edit.findViewById(R.id.et_title)).setText("4.看详情");
        edit.findViewById(R.id.rl_level).performClick();
        // Three rows on the level wheel give level 3, which is shown as 高优先级.
        turnAndSave(R.id.pick, 3);
        edit.findViewById(R.id.rl_expire).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tomorrow).performClick();
        edit.findViewById(R.id.rl_expect_tomato).performClick();
        // Four rows on the count wheel give 5.
        turnAndSave(R.id.pick, 4);
        edit.findViewById(R.id.rl_label).performClick();
        turnAndSave(R.id.label_pick, 1);
        assertEquals("高优先级 明天 5个 学习", text(edit, R.id.tv_level, R.id.tv_expire,
                R.id.tv_expect_tomato, R.id.tv_label));
        // Saving from the action bar persists every field changed above and closes the screen.
        shadowOf(edit).clickMenuItem(R.id.action_save);

        assertTrue(edit.isFinishing());
        Thing thing = thing("4.看详情");
        assertEquals(3, thing.getLevel());
        assertEquals(DateUtil.getTomorrowEnd(), thing.getExpire());
        assertEquals(5, thing.getTomatoCount());
        assertEquals(study, (long) thing.getSortID());
        // Moving the to-do moves one unit of count from the guide list (6 to 5) to 学习.
        assertEquals(5, count(GUIDE));
        assertEquals(1, count("学习"));

        // A finished one opens with the restore row; confirming reopens it.
        String title = "1.点击下方加号新建任务";
        // Finishing a row drops the guide count to 4. The finished row is then found by passing
        // finished = true.
        row(main.getHomeFragment(), title, false).findViewById(R.id.ll_complete).performClick();
        assertEquals(4, count(GUIDE));
        row(main.getHomeFragment(), title, true).findViewById(R.id.ll_root).performClick();
        edit = next(main);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_finish).getVisibility());
        edit.findViewById(R.id.tv_restore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(edit.isFinishing());
        assertFalse(thing(title).getIsFinish());
        assertEquals(5, count(GUIDE));
    }

    @Test
    public void checkBoxFinishesAOneOffMovesRepeatingOnesOnAndReopens() throws Exception {
        String title = "2.点击左侧方框完成任务";
        // Completing a one-off marks it finished, adds one done record with its id and lowers the
        // guide count. Clicking the finished row's box then reverses all three.
        row(main.getHomeFragment(), title, false).findViewById(R.id.ll_complete).performClick();
        Thing done = thing(title);
        assertTrue(done.getIsFinish());
        assertEquals(Collections.singletonList(done.getId()), doneThingIds());
        assertEquals(5, count(GUIDE));
        row(main.getHomeFragment(), title, true).findViewById(R.id.ll_complete).performClick();
        assertFalse(thing(title).getIsFinish());
        assertTrue(doneThingIds().isEmpty());
        assertEquals(6, count(GUIDE));

        // Repeating ones, saved as the add screen saves them; the weekly one on today and 3 days on.
        LocalDate today = LocalDate.now();
        // Saved directly, as the add screen would. The weekly one's weekDay joins today's day
        // number and the one three days on, each 1 to 7 from Monday.
        repeating("每天跑步", 1, null);
        repeating("周会", 2, "" + today.getDayOfWeek().getValue() + today.plusDays(3).getDayOfWeek().getValue());
        repeating("交房租", 3, null);
        // These were saved outside the screens, so the home list is told to reload.
        EventBus.getDefault().post(new ThingChangeEvent());
        String[] titles = {"每天跑步", "周会", "交房租"};
        // Expected next due dates: daily moves one day on; weekly moves to the other chosen day,
        // three days on, since today's own day recurs only a week later; monthly moves one month
        // on.
        LocalDate[] nextDates = {today.plusDays(1), today.plusDays(3), today.plusMonths(1)};
        for (int i = 0; i < titles.length; i++) {
            row(main.getHomeFragment(), titles[i], false).findViewById(R.id.ll_complete).performClick();
            Thing open = thing(titles[i]);
            assertFalse(open.getIsFinish());
            assertEquals(titles[i], nextDates[i].toString(), open.getExpire());
            Thing copy = null;
            // Finished copies go to the inbox, list -1. The loop keeps the last matching copy, and
            // that copy must carry today as its done date.
            for (Thing finished : RepositoryFactory.getInstance().getThingRepository().queryFinishThing(-1L)) {
                copy = finished.getTitle().equals(titles[i]) ? finished : copy;
            }
            assertEquals(today.toString(), copy.getExpire());
            // Each completion adds one done record, pointing at the finished copy's id.
            assertEquals(i + 1, doneThingIds().size());
            assertTrue(doneThingIds().contains(copy.getId()));
        }
        // Each completion leaves its open to-do in place, so the inbox count still matches the
        // three open ones.
        assertEquals(3, count("收集箱"));
    }

    @Test
    public void swipeMenuAndLongPressRescheduleAndDeleteKeepingTheCounts() throws Exception {
        HomeFragment home = main.getHomeFragment();
        String three = "3.长按或者向左滑查看更多操作";
        String five = "5.点击右侧开始按钮开始番茄钟计时";
        // Long-press entry 1 sets the due date to tomorrow's end.
        longPress(home, three, false, 1);
        assertEquals(DateUtil.getTomorrowEnd(), thing(three).getExpire());
        // Swipe button 2 clears the date, and the row moves to the 以后 group. Swipe button 0 then
        // sets today's end.
        swipe(home, five, false, 2);
        assertEquals("", thing(five).getExpire());
        assertTrue(AppDriver.describe(home.getView()).contains("以后"));
        swipe(home, three, false, 0);
        assertEquals(DateUtil.getDayEnd(), thing(three).getExpire());
        // Rescheduling leaves the count at 6.
        assertEquals(6, count(GUIDE));
        // For an open row, long-press entry 3 deletes it: both the open to-dos and the list count
        // drop to 5.
        longPress(home, "6.太棒了，熟悉使用后点击右上角的菜单键查看更多功能", false, 3);
        assertEquals(5, RepositoryFactory.getInstance().getThingRepository().queryBySortID(sortId(GUIDE), Constants.ORDER_DATE).size());
        assertEquals(5, count(GUIDE));

        // A finished one left its list's count when it was finished, so deleting it keeps the count.
        String one = "1.点击下方加号新建任务";
        // Finishing lowers the count to 4. On a finished row, swipe button 0 deletes it, and the
        // count stays at 4.
        row(home, one, false).findViewById(R.id.ll_complete).performClick();
        swipe(home, one, true, 0);
        assertTrue(RepositoryFactory.getInstance().getThingRepository().queryByTitle(one).isEmpty());
        assertEquals(4, count(GUIDE));
        String two = "2.点击左侧方框完成任务";
        row(home, two, false).findViewById(R.id.ll_complete).performClick();
        tab(1);
        // The calendar's long-press menu for a finished row deletes with entry 0, and the count
        // stays at 3.
        longPress(calendar(), two, true, 0);
        assertTrue(RepositoryFactory.getInstance().getThingRepository().queryByTitle(two).isEmpty());
        assertEquals(3, count(GUIDE));
    }

    @Test
    public void calendarMarksDaysWithTodosAndListsTheTappedDay() throws Exception {
        tab(1);
        CalendarFragment calendar = calendar();
        LocalDate today = LocalDate.now();
        // Stays inside the current month whatever today is. Up to the 20th it adds 5, giving at
        // most 25; otherwise it subtracts 5, giving at least 16. For example, the 28th gives the
        // 23rd.
        int day = today.getDayOfMonth() <= 20 ? today.getDayOfMonth() + 5 : today.getDayOfMonth() - 5;
        // 事 marks a day that has to-dos; the chosen day starts with none.
        assertEquals("事", scheme(calendar, today.getDayOfMonth()));
        assertEquals("", scheme(calendar, day));

        cell(calendar, day).performClick();
        // Tapping a day sets the title to year 年 month 月 and, with nothing due, shows the no-data
        // view.
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", main.getTitle().toString());
        assertEquals(View.VISIBLE, calendar.getView().findViewById(R.id.ll_no_data).getVisibility());
        // "+" adds a to-do on the tapped day.
        View fab = calendar.getView().findViewById(R.id.fab_add);
        // A DOWN and an UP at the same point, 50 ms apart, make one tap on the fab.
        long t = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity add = next(main);
        ((EditText) add.findViewById(R.id.edittext)).setText("看牙医");
        add.findViewById(R.id.tv_all_save).performClick();
        AppDriver.idle(100);

        // The new to-do is due on the tapped day, which now carries the mark as well.
        assertEquals(today.withDayOfMonth(day).toString(), thing("看牙医").getExpire());
        assertEquals("事", scheme(calendar, day));
        // The day's list is grouped under list names: the inbox group holds 看牙医, and no guide
        // group appears.
        String listed = AppDriver.describe(calendar.getView().findViewById(R.id.rv_task));
        assertTrue(listed, listed.contains("收集箱") && listed.contains("看牙医") && !listed.contains("熟悉番茄清单"));
        cell(calendar, today.getDayOfMonth()).performClick();
        AppDriver.idle(100);
        listed = AppDriver.describe(calendar.getView().findViewById(R.id.rv_task));
        // Back on today, the guide group shows its six to-dos and 看牙医 is gone.
        assertTrue(listed, listed.contains("熟悉番茄清单") && listed.contains("(6)") && !listed.contains("看牙医"));
    }

    // ---- helpers ----

    private static Activity next(Activity from) throws ClassNotFoundException {
        // Starts whatever activity the given one started last, through AppDriver; it throws if the
        // class cannot be loaded.
        return AppDriver.start(shadowOf(from).getNextStartedActivity());
    }

    private static String text(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with single spaces, in the order of ids.
            out.append(out.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** The content of the popup window shown last. */
    private static View popup(Activity a) {
        // The last view added to the window manager, which is the popup that opened most recently.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /** Drags a wheel by the given number of rows (positive: later items) and lets it settle. */
    private static void turn(View wheel, int rows) {
        // Unconstrained, a wheel measures five rows high.
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // One row is a fifth of the measured height, and the drag is split over ten moves.
        // Dragging upward (negative) moves to later items. For example, with a height of 500 and
        // rows = 2, each move is -20, which adds up to -200, or two rows.
        float step = -wheel.getMeasuredHeight() / 5f * rows / 10;
        // Requests a real layout pass after the unconstrained measure, so the wheel uses its
        // laid-out size.
        wheel.requestLayout();
        long t = SystemClock.uptimeMillis();
        float y = 300;
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 10; i++) {
            touch(wheel, t, t + i * 16, MotionEvent.ACTION_MOVE, y + i * step);
        }
        // Held still before lifting, so it settles without a fling.
        touch(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, y + 10 * step);
        touch(wheel, t, t + 1000, MotionEvent.ACTION_UP, y + 10 * step);
        // Lets the wheel finish settling on a row before its selection is read.
        AppDriver.idle(1000);
    }

    private static void touch(View view, long down, long time, int action, float y) {
        // The x position is fixed at 50; only y moves. Each event is recycled after it is
        // dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tab(int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Lets the fragment switch and its list load.
        AppDriver.idle(100);
    }

    private CalendarFragment calendar() {
        // Found by the tag "calendar" in the main activity's fragment manager.
        return (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("calendar");
    }

    /** The row of the to-do with this title in a fragment's list, scrolled into view. */
    private static View row(Fragment fragment, String title, boolean finished) {
        SwipeMenuRecyclerView list = fragment.getView().findViewById(R.id.rv_task);
        // Idles first so the adapter reflects any pending reload. The finished flag tells an open
        // to-do from a finished copy with the same title.
        AppDriver.idle(100);
        RVBaseAdapter<?> adapter = (RVBaseAdapter<?>) list.getOriginAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Thing && ((Thing) item).getTitle().equals(title) && ((Thing) item).getIsFinish() == finished) {
                list.scrollToPosition(i);
                AppDriver.idle(100);
                // Scrolled and idled so a view holder is bound for that position.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // The failure lists what the list actually shows.
        throw new AssertionError(title + " is not listed:\n" + AppDriver.describe(list));
    }

    /** Long-presses a to-do's row and picks an entry of the menu it opens. */
    private static void longPress(Fragment fragment, String title, boolean finished, int which) {
        // The long press opens a list dialog, and the item is clicked by position with the same
        // value as its id.
        row(fragment, title, finished).findViewById(R.id.ll_root).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        AppDriver.idle(100);
    }

    /** Swipes a row to the left and taps a button of the menu it uncovers. */
    private static void swipe(Fragment fragment, String title, boolean finished, int button) {
        View row = row(fragment, title, finished);
        View list = (View) row.getParent();
        // Vertical centre of the row within its list, used for every touch event of the swipe.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int width = list.getWidth();
        // Starts 10 px inside the right edge and moves 12% of the width per move, 120% over ten
        // moves. The UP lands beyond the left edge, so the menu opens fully.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, width - 10 - i * width * 0.12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, width - 10 - width * 1.2f, y, 0));
        // Frames are drawn before and after the button tap, so the menu scrolls open first and the
        // action then completes.
        frames(list);
        menu(row).getChildAt(button).performClick();
        frames(list);
    }

    /** Draws frames for a while, as the screen would: the swipe menu scrolls while drawn. */
    private static void frames(View view) {
        // 25 frames at 16 ms each, roughly 400 ms of drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            AppDriver.idle(16);
            view.draw(canvas);
        }
    }

    private static SwipeMenuView menu(View view) {
        // Depth-first search for the first SwipeMenuView that has buttons; empty ones are skipped.
        // Returns null if there is none.
        if (view instanceof SwipeMenuView && ((SwipeMenuView) view).getChildCount() > 0) {
            return (SwipeMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwipeMenuView menu = menu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /** Picks rows on the wheel of the bottom dialog shown last and confirms. */
    private static void turnAndSave(int wheel, int rows) {
        // Uses the newest dialog, so the bottom dialog must have opened just before; its save
        // button confirms the choice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        turn(dialog.findViewById(wheel), rows);
        dialog.findViewById(R.id.save).performClick();
    }

    /** The calendar cell of a day of the shown month. */
    private static TextView cell(CalendarFragment calendar, int day) {
        List<View> views = new ArrayList<>();
        // Cells are found by the newline in their text, then matched by their Integer tag against
        // the day.
        calendar.getView().findViewById(R.id.calendarView).findViewsWithText((ArrayList<View>) views, "\n", View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (Integer.valueOf(day).equals(view.getTag())) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static String scheme(CalendarFragment calendar, int day) {
        // The second line of the cell's text, trimmed: 事 for a marked day and empty for an
        // unmarked one.
        return cell(calendar, day).getText().toString().split("\n")[1].trim();
    }

    private static void repeating(String title, int repeat, String weekDay) {
        Thing thing = new Thing();
        thing.setTitle(title);
        thing.setSortID(-1L);
        thing.setRepeat(repeat);
        thing.setWeekDay(weekDay);
        thing.setTomatoCount(1);
        thing.setMindTime(25);
        thing.setCreateDate(DateUtil.getCurrentDateTime());
        thing.setExpire(DateUtil.getCurrentDate());
        thing.setMonthexpire(DateUtil.getCurrentDate());
        thing.setRepeatexpire(DateUtil.noFinishDate);
        // Raises the inbox count by hand, because this to-do bypasses the add screen; the monthly
        // anchor and the due date are both today.
        RepositoryFactory.getInstance().getSortRepository().addCountBySortID(-1L);
        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
    }

    private static List<Long> doneThingIds() {
        List<Long> ids = new ArrayList<>();
        // Ids of the to-dos that the done records point to, in the order getTodoList returns them.
        for (TodoDoneData data : RepositoryFactory.getInstance().getTodoDoneDataRepository().getTodoList("")) {
            ids.add(data.getThingId());
        }
        return ids;
    }

    private static Thing thing(String title) {
        List<Thing> things = RepositoryFactory.getInstance().getThingRepository().queryByTitle(title);
        for (Thing thing : things) {
            // Prefers the open to-do with this exact title. Otherwise it falls back to the first
            // result, such as a finished one. An empty result throws.
            if (thing.getTitle().equals(title) && !thing.getIsFinish()) {
                return thing;
            }
        }
        return things.get(0);
    }

    private static long sortId(String name) {
        // Returns the id of the list with this name, as stored in the sort table.
        return RepositoryFactory.getInstance().getSortRepository().queryBySortName(name).getId();
    }

    private static int count(String name) {
        // The count stored on the list row, which the screens keep up to date as to-dos are added,
        // moved, finished or deleted.
        return RepositoryFactory.getInstance().getSortRepository().queryBySortName(name).getCount();
    }
}
