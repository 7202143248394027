/*
 * Exercises the main screen under Robolectric: tab switching, the grouped home list, creating,
 * editing, reordering and deleting lists, the toolbar's order and hide-finished options, and
 * completing a to-do. setUp launches the app through AppDriver to a new MainActivity before each
 * test, and to-dos are written straight into the repository by save and announced with a
 * ThingChangeEvent. Assertions read the lists back through groups, which turns an ExpandAdapter's
 * rows into header-to-titles maps, and through dialogs found with ShadowDialog. Each action is
 * followed by AppDriver.idle so work queued on the main looper runs before anything is checked.
 */
package com.zenronex.tomato.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.AddActivity;
import com.zenronex.tomato.activity.CreateSortActivity;
import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.adapter.ExpandAdapter;
import com.zenronex.tomato.appwidget.TodayTaskAppWidget;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.model.TomatoData;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.FocusEvent;
import com.zenronex.tomato.event.LoginSuccessEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.model.Group;
import com.zenronex.tomato.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, the home list, the lists and the list menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by setUp for each test and replaced in the collapse test after a restart, so the helpers
     * always act on the current activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // launchToMain runs the app through its first-start dialogs to the main screen.
        main = (MainActivity) AppDriver.launchToMain();
    }

    @Test
    public void tabsSwitchByShowHideWithTheirTitles() throws Exception {
        // The fragments are fetched once by tag, so the same instances are checked on every tab
        // switch.
        Fragment[] fragments = new Fragment[4];
        String[] tags = {"home", "calendar", "chart", "my"};
        for (int i = 0; i < 4; i++) {
            fragments[i] = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
        }
        assertSame(fragments[0], main.getHomeFragment());
        String[] titles = {"待办", "日历", "统计", "我的"};
        // Tabs are visited from last to first; at each, all four fragments stay added and only the
        // selected one is not hidden.
        for (int tab : new int[]{3, 2, 1, 0}) {
            selectTab(tab);
            assertEquals(titles[tab], title());
            for (int i = 0; i < 4; i++) {
                assertTrue(fragments[i].isAdded());
                assertEquals(tags[i], i != tab, fragments[i].isHidden());
            }
            // "今天" only shows on the calendar tab.
            assertEquals(tab == 1, menu().findItem(R.id.action_today).isVisible());
        }

        // The calendar's "today" selects a day; its month title comes back with the tab.
        selectTab(1);
        // performIdentifierAction runs the menu item as a tap would; idle(0) then lets the
        // calendar update the title.
        menu().performIdentifierAction(R.id.action_today, 0);
        AppDriver.idle(0);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 for the month number in the title.
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        assertEquals(month, title());
        selectTab(0);
        assertEquals("待办", title());
        selectTab(1);
        assertEquals(month, title());

        // The calendar's "+" takes the list chosen on the home tab.
        selectTab(0);
        chooseList("收集箱");
        selectTab(1);
        View fab = fragments[1].getView().findViewById(R.id.fab_add);
        long t = SystemClock.uptimeMillis();
        // A down and an up touch event 50 ms apart at (5, 5) press the button through its touch
        // handling rather than performClick.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent add = nextStarted(main);
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        // Sort id -1 is the inbox chosen on the home tab, so the calendar's add uses that choice.
        assertEquals(-1L, (long) ((Sort) add.getParcelableExtra("sort")).getId());

        // A tab whose view is built again (detached, then attached) follows its events again.
        for (int i = 1; i < 4; i++) {
            // Tabs 1 to 3, home excluded, are detached and reattached with commitNow, which
            // rebuilds each view at once.
            main.getSupportFragmentManager().beginTransaction().detach(fragments[i]).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(fragments[i]).commitNow();
        }
        // One tomato record created now makes today's count 1 once FocusEvent reaches the rebuilt
        // views.
        TomatoData tomato = new TomatoData();
        tomato.setCreateTime(DateUtil.getCurrentDateTime());
        RepositoryFactory.getInstance().getTomatoDataRepository().save(tomato);
        EventBus.getDefault().post(new FocusEvent());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_today_tomato)).getText().toString());
        // Gson builds a user with only id and nickname; LoginSuccessEvent makes the rebuilt my
        // page show that nickname.
        UserPersistant.getInstance().setUser(new Gson().fromJson("{\"id\":1,\"nickname\":\"小番茄\"}", User.class));
        EventBus.getDefault().post(new LoginSuccessEvent());
        assertEquals("小番茄", ((TextView) main.findViewById(R.id.tv_head)).getText().toString());
    }

    @Test
    public void homeListGroupsTheChosenListAndRemembersCollapsedGroups() throws Exception {
        // 学习 is one of the lists that exist after the first start.
        long study = RepositoryFactory.getInstance().getSortRepository().queryBySortName("学习").getId();
        // Within a group the newest creation date comes first: "2099-01-01" puts 学习的 ahead of
        // every other to-do in today's group.
        save("学习的", study, day(0), 0, "2099-01-01", false);
        // Due yesterday; the assertions show overdue to-dos are grouped under today.
        save("逾期", -1, day(-1), 0, "2020-01-05", false);
        save("明天的", -1, day(1), 0, "2020-01-04", false);
        save("以后的", -1, day(3), 0, "2020-01-03", false);
        // An empty expire string lands in the later group, after the dated to-do.
        save("无日期", -1, "", 0, "2020-01-02", false);
        // A finished to-do goes to the finished group whatever its date.
        save("做完的", -1, day(0), 0, "2020-01-01", true);
        EventBus.getDefault().post(new ThingChangeEvent());

        // Chooser labels read "name (count)"; chooseList matches by that prefix.
        assertTrue(chooseList("全部").startsWith("全部 (6)"));
        Map<String, List<String>> all = homeGroups();
        // Today counts 8: six to-dos from the first start plus 学习的 and 逾期; the other four new ones
        // fill tomorrow, later and finished, 12 in all.
        assertEquals("[今天(8), 明天(1), 以后(2), 已完成(1)]", all.keySet().toString());
        assertEquals("学习的", all.get("今天(8)").get(0));
        assertTrue(all.get("今天(8)").contains("逾期"));
        // The "all" list names each thing's list after its title.
        String shown = AppDriver.describe(homeList());
        // describe renders a header's title and count as separate texts, so each part is checked
        // on its own.
        assertTrue(shown, shown.contains("今天\n") && shown.contains("(8)") && shown.contains("学习的(学习)"));

        chooseList("收集箱");
        assertEquals("收集箱", ((TextView) main.findViewById(R.id.tv_sort)).getText().toString());
        assertEquals("{今天(1)=[逾期], 明天(1)=[明天的], 以后(2)=[以后的, 无日期], 已完成(1)=[做完的]}",
                homeGroups().toString());
        // Within a single list no list name follows a title, so "逾期(" must not appear.
        assertFalse(AppDriver.describe(homeList()).contains("逾期("));

        // The "+" opens AddActivity for the chosen list.
        main.findViewById(R.id.fab_add).performClick();
        Intent add = nextStarted(main);
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(-1L, (long) ((Sort) add.getParcelableExtra("sort")).getId());

        // Collapsing "today" keeps its header and count and hides its rows, also after a restart.
        homeList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        AppDriver.idle(0);
        assertEquals("[]", homeGroups().get("今天(1)").toString());
        // The collapsed state is stored under key_today_expand_state; the default true passed here
        // comes back only if nothing was stored.
        assertEquals(false, SPUtils.getObject("key_today_expand_state", true));
        Activity splash = AppDriver.launch();
        AppDriver.idle(400);
        main = (MainActivity) AppDriver.start(nextStarted(splash));
        // After the restart the chooser is back on the all list, so the header reads 今天(8), yet
        // the stored state keeps its rows hidden.
        assertEquals("[]", homeGroups().get("今天(8)").toString());
        homeList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        AppDriver.idle(0);
        // Expanding again shows all 8 rows, matching the header count.
        assertEquals(8, homeGroups().get("今天(8)").size());
    }

    @Test
    public void listsAreCreatedEditedChosenAndDeleted() throws Exception {
        // The chooser's neutral button starts a new list, so the intent carries no sort extra.
        main.findViewById(R.id.tv_sort).performClick();
        AppDriver.idle(0);
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent create = nextStarted(main);
        assertNull(create.getParcelableExtra("sort"));
        CreateSortActivity creator = (CreateSortActivity) AppDriver.start(create);
        // An empty name, the "all" name and a taken name are refused.
        for (String name : new String[]{"", "全部", "学习"}) {
            // Each refused name leaves the creator open with a toast: the empty name asks for a
            // name, the other two say it exists.
            saveList(creator, name);
            assertEquals(name.isEmpty() ? "请输入清单名称" : "清单名称已存在", ShadowToast.getTextOfLatestToast());
            assertFalse(creator.isFinishing());
        }
        RecyclerView colors = creator.findViewById(R.id.rv);
        // Taps the colour at adapter position 2; the saved colour must equal entry 2 of
        // Constants.getBgColors().
        colors.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon).performClick();
        saveList(creator, "工作");
        assertTrue(creator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        Sort work = RepositoryFactory.getInstance().getSortRepository().queryBySortName("工作");
        assertEquals(Constants.getBgColors().get(2), work.getColor());
        // Saving also updates the in-memory sortMap and sortColorMap under the new list's id.
        assertEquals("工作", TomatoApplication.sortMap.get(work.getId()));
        assertEquals(work.getColor(), TomatoApplication.sortColorMap.get(work.getId()));

        // The new list has no to-dos, hence count 0 and the visible empty view.
        assertTrue(chooseList("工作").startsWith("工作 (0)"));
        assertEquals("工作", ((TextView) main.findViewById(R.id.tv_sort)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_data).getVisibility());

        // Edit through the manager: the form is filled, a taken name is refused, a new one renames.
        manageList(3, 0);
        // Manager row 3 is 工作, after 收集箱, 熟悉番茄清单 and 学习; the edit intent carries its Sort.
        Intent edit = nextStarted(main);
        assertEquals("工作", ((Sort) edit.getParcelableExtra("sort")).getSortname());
        CreateSortActivity editor = (CreateSortActivity) AppDriver.start(edit);
        assertEquals("编辑清单", ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("工作", ((EditText) editor.findViewById(R.id.et_title)).getText().toString());
        // 学习 belongs to another list, so the editor stays open.
        saveList(editor, "学习");
        assertFalse(editor.isFinishing());
        ((RecyclerView) editor.findViewById(R.id.rv)).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon).performClick();
        saveList(editor, "工作2");
        assertTrue(editor.isFinishing());
        // Renaming keeps the id, so sortMap and sortColorMap change under the same key, and the
        // home label follows.
        assertEquals("工作2", TomatoApplication.sortMap.get(work.getId()));
        assertEquals(Constants.getBgColors().get(4), TomatoApplication.sortColorMap.get(work.getId()));
        assertEquals("工作2", ((TextView) main.findViewById(R.id.tv_sort)).getText().toString());
        // Saving a list under its own name is allowed.
        manageList(3, 0);
        CreateSortActivity again = (CreateSortActivity) AppDriver.start(nextStarted(main));
        saveList(again, "工作2");
        assertTrue(again.isFinishing());

        // The inbox can't be deleted; another list goes with its to-dos and the home list falls back to "all".
        manageList(0, 1);
        // Row 0 is the inbox; its delete is refused with a toast and no list is removed.
        assertEquals("收集箱不能删除", ShadowToast.getTextOfLatestToast());
        // The three lists from the first start plus 工作2.
        assertEquals(3 + 1, RepositoryFactory.getInstance().getSortRepository().queryAll().size());
        save("工作的", work.getId(), day(0), 0, "2020-01-01", false);
        // Row 3 is 工作2 again; its delete asks for confirmation first.
        manageList(3, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertNull(RepositoryFactory.getInstance().getSortRepository().queryBySortName("工作2"));
        // Six to-dos remain: 工作的 went with its list, the others are untouched.
        assertEquals(6, RepositoryFactory.getInstance().getThingRepository().queryAll().size());
        assertFalse(TomatoApplication.sortMap.containsKey(work.getId()));
        assertEquals("全部", ((TextView) main.findViewById(R.id.tv_sort)).getText().toString());

        // A long press drags a list to another place in the manager; the order is kept, and a new list goes last.
        assertEquals("[全部, 收集箱, 熟悉番茄清单, 学习]", chooserNames().toString());
        // Row 2 (学习) is dragged onto row 1 (熟悉番茄清单); the manager's positive button then keeps the
        // new order.
        dragRow(openManager(), 2, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertEquals("[全部, 收集箱, 学习, 熟悉番茄清单]", chooserNames().toString());
        main.findViewById(R.id.tv_sort).performClick();
        AppDriver.idle(0);
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        saveList(AppDriver.start(nextStarted(main)), "工作3");
        // A list created afterwards is appended after the saved order.
        assertEquals("[全部, 收集箱, 学习, 熟悉番茄清单, 工作3]", chooserNames().toString());
    }

    @Test
    public void menuOrderAndHideFinishedDriveHomeAndCalendar() throws Exception {
        // Both are due today in the inbox; 低 is created later, 高 has level 3.
        save("低", -1, day(0), 0, "2099-01-02", false);
        save("高", -1, day(0), 3, "2099-01-01", false);
        save("完", -1, day(0), 0, "2020-01-01", true);
        EventBus.getDefault().post(new ThingChangeEvent());
        chooseList("收集箱");
        // By date the later-created 低 comes first.
        assertEquals("{今天(2)=[低, 高], 已完成(1)=[完]}", homeGroups().toString());
        // The calendar groups the day's to-dos by list, with the six first-start to-dos under
        // their own list.
        assertTrue(calendarGroups().startsWith("{收集箱(2)=[低, 高], 熟悉番茄清单(6)"));

        menu().performIdentifierAction(R.id.action_order_level, 0);
        AppDriver.idle(0);
        // The order choice is stored under key_order; the default passed here comes back only if
        // nothing was stored.
        assertEquals(Constants.ORDER_LEVEL, SPUtils.getObject("key_order", Constants.ORDER_DATE));
        assertTrue(menu().findItem(R.id.action_order_level).isChecked());
        // By level 高 (3) comes before 低 (0).
        assertEquals("{今天(2)=[高, 低], 已完成(1)=[完]}", homeGroups().toString());
        assertTrue(calendarGroups().startsWith("{收集箱(2)=[高, 低]"));
        assertTrue(calendarGroups().contains("已完成(1)=[完]"));

        menu().performIdentifierAction(R.id.action_hide_finish, 0);
        AppDriver.idle(0);
        assertEquals(true, SPUtils.getObject("key_hide_finish", false));
        assertTrue(menu().findItem(R.id.action_hide_finish).isChecked());
        // Hiding finished drops the finished group entirely, header included.
        assertEquals("{今天(2)=[高, 低]}", homeGroups().toString());
        assertFalse(calendarGroups().contains("已完成"));

        // Both options are turned back before a single idle; date order and the finished group
        // return.
        menu().performIdentifierAction(R.id.action_hide_finish, 0);
        menu().performIdentifierAction(R.id.action_order_date, 0);
        AppDriver.idle(0);
        assertEquals(false, SPUtils.getObject("key_hide_finish", true));
        assertEquals("{今天(2)=[低, 高], 已完成(1)=[完]}", homeGroups().toString());
    }

    @Test
    public void completingAToDoReloadsHomeCalendarAndWidget() throws Exception {
        save("待完成", -1, day(0), 0, "2020-01-01", false);
        EventBus.getDefault().post(new ThingChangeEvent());
        chooseList("收集箱");
        // Clearing the recorded broadcasts leaves only those sent by the completion below.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // Position 0 is today's header and 1 the only inbox to-do; ll_complete is its complete
        // control.
        homeList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_complete).performClick();
        AppDriver.idle(0);

        assertEquals("{已完成(1)=[待完成]}", homeGroups().toString());
        assertTrue(calendarGroups().endsWith("已完成(1)=[待完成]}"));
        Intent update = null;
        // Several broadcasts may be recorded; the last TODAY_TASK_UPDATE one sent is kept.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (TodayTaskAppWidget.TODAY_TASK_UPDATE.equals(sent.getAction())) {
                update = sent;
            }
        }
        assertEquals(TodayTaskAppWidget.class.getName(), update.getComponent().getClassName());
        // The widget's list holds six of the seven stored to-dos, so the completed one is left
        // out.
        assertEquals(6, TodayTaskAppWidget.sTodayThings.size());
    }

    // ---- helpers ----

    private void save(String title, long sortId, String expire, int level, String created, boolean finished) {
        // Every to-do gets one tomato of 25 minutes, and only a finished one gets a finish time of
        // now; sortId -1 is the inbox.
        Thing thing = new Thing();
        thing.setTitle(title);
        thing.setSortID(sortId);
        thing.setExpire(expire);
        thing.setLevel(level);
        thing.setCreateDate(created);
        thing.setTomatoCount(1);
        thing.setMindTime(25);
        thing.setIsFinish(finished);
        if (finished) {
            thing.setFinishTime(DateUtil.getCurrentDateTime());
        }
        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
    }

    /**
     * Today shifted by offset days as yyyy-MM-dd, the form stored as expire; -1 gives yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * idle(0) runs the tab switch's queued work before the caller checks the screen.
     */
    private void selectTab(int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        AppDriver.idle(0);
    }

    private String title() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private android.view.Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Idling first lets a click's posted start run; getNextStartedActivity then removes and
     * returns the oldest queued intent, or null.
     */
    private static Intent nextStarted(Activity activity) {
        AppDriver.idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Cast to the support AlertDialog this file imports; a different dialog type shown last would
     * fail the cast.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the home list chooser and clicks the list whose label starts with name; returns that label. */
    private String chooseList(String name) {
        main.findViewById(R.id.tv_sort).performClick();
        AppDriver.idle(0);
        ListView items = latestDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String label = items.getAdapter().getItem(i).toString();
            // Matching the name plus " (" keeps "工作" from picking a label such as "工作2 (0)".
            if (label.startsWith(name + " (")) {
                // performItemClick on a view built by the adapter fires the dialog's item listener
                // as a tap would.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppDriver.idle(0);
                return label;
            }
        }
        throw new AssertionError("no list " + name);
    }

    /** Chooser → "管理清单" → the row at position → edit (0) or delete (1). */
    private void manageList(int position, int action) {
        // Tapping a row's rl_content opens an item dialog whose entry 0 edits and entry 1 deletes.
        openManager().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_content).performClick();
        AppDriver.idle(0);
        ListView items = latestDialog().getListView();
        items.performItemClick(items.getAdapter().getView(action, null, items), action, action);
        AppDriver.idle(0);
    }

    /** The names the home list chooser offers, in its order. */
    private List<String> chooserNames() {
        main.findViewById(R.id.tv_sort).performClick();
        AppDriver.idle(0);
        ListView items = latestDialog().getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The regex strips a trailing " (n)" count: "学习 (2)" becomes "学习".
            names.add(items.getAdapter().getItem(i).toString().replaceAll(" \\(\\d+\\)$", ""));
        }
        // Dismissing the chooser lets the next helper's latestDialog find a fresh dialog.
        latestDialog().dismiss();
        AppDriver.idle(0);
        return names;
    }

    /**
     * A long press on one row, a move in steps up a quarter into a row above and the finger
     * lifted (short of the list's top edge, where ItemTouchHelper scrolls on every frame).
     */
    private static void dragRow(RecyclerView rows, int from, int to) {
        // Both rows must be laid out, or findViewHolderForAdapterPosition returns null and the
        // next lines throw.
        View source = rows.findViewHolderForAdapterPosition(from).itemView;
        View target = rows.findViewHolderForAdapterPosition(to).itemView;
        // The touch starts at the source row's centre and ends a quarter of the target's height
        // below its top: with rows at 200–300 and 100–200 px, y is 250 and endY 125.
        float x = source.getWidth() / 2f;
        float y = (source.getTop() + source.getBottom()) / 2f;
        float endY = target.getTop() + target.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, plus 100 ms, lets the long press begin the drag
        // before any move arrives.
        AppDriver.idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Ten moves 50 ms apart each cover a tenth of endY − y: 12.5 px upward per step in that
        // example.
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            AppDriver.idle(50);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        // A second of looper time lets the drop settle before the dialog's buttons are used.
        AppDriver.idle(1000);
    }

    /** Chooser → "管理清单"; returns the manager's rows. */
    private RecyclerView openManager() {
        main.findViewById(R.id.tv_sort).performClick();
        AppDriver.idle(0);
        // The chooser's positive button opens the list manager dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        // The manager's rows are the first RecyclerView found in its window.
        return find(latestDialog().getWindow().getDecorView(), RecyclerView.class);
    }

    /**
     * Types the name and runs the toolbar's save action; the activity finishes only if the name is
     * accepted.
     */
    private static void saveList(Activity creator, String name) {
        ((EditText) creator.findViewById(R.id.et_title)).setText(name);
        ((Toolbar) creator.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        AppDriver.idle(0);
    }

    /**
     * Depth-first search returning the first view of the type, the root itself included, or null
     * when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private RecyclerView homeList() {
        return main.getHomeFragment().getView().findViewById(R.id.rv_task);
    }

    private Map<String, List<String>> homeGroups() {
        return groups(homeList());
    }

    /**
     * The calendar fragment uses the same rv_task id; its map comes back as a string for prefix
     * and contains checks.
     */
    private String calendarGroups() {
        Fragment calendar = main.getSupportFragmentManager().findFragmentByTag("calendar");
        return groups(calendar.getView().findViewById(R.id.rv_task)).toString();
    }

    /** The list's rows: each group header "title(count)" with the titles of the to-dos shown under it. */
    private static Map<String, List<String>> groups(RecyclerView list) {
        // getOriginAdapter unwraps the swipe list's adapter to reach the ExpandAdapter that holds
        // headers and to-dos.
        ExpandAdapter<?> adapter = (ExpandAdapter<?>) ((SwipeMenuRecyclerView) list).getOriginAdapter();
        // LinkedHashMap keeps groups in row order, so toString follows the screen's order.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        List<String> current = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Each Group row starts a new entry keyed by title and its own count, so a collapsed
            // group still reads "今天(1)" with an empty list.
            if (item instanceof Group) {
                current = new ArrayList<>();
                groups.put(((Group) item).getTitle() + "(" + ((Group) item).getCount() + ")", current);
            } else {
                // Each to-do row adds its title to the latest header's list, in display order.
                current.add(((Thing) item).getTitle());
            }
        }
        return groups;
    }
}
