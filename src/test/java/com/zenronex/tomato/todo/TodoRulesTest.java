/*
 * Checks the repository queries and DateUtil date rules beneath the screens, against the app's
 * greenDAO database under Robolectric. The query test seeds the guide to-dos with InitDataUtil
 * plus six of its own. It then asserts what each home, calendar and widget query returns and in
 * what order. The upgrade test writes a version-1 database file by hand and reopens it through the
 * app, so its rows and the added columns can be checked. The repeat test computes next dates
 * directly, then runs finishThing on saved to-dos and checks both the open to-do and its finished
 * copy. setUp fetches the repositories before each test, and the upgrade test fetches them again
 * after each resetDatabase.
 */
package com.zenronex.tomato.todo;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.InitDataUtil;
import com.zenronex.tomato.db.DaoMaster;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.db.repository.SortRepository;
import com.zenronex.tomato.db.repository.ThingRepository;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The to-do queries, the upgrade of a version-1 database and the repeat dates. */
@RunWith(RobolectricTestRunner.class)
public class TodoRulesTest {

    /**
     * The series end used for repeating to-dos that have no last date.
     */
    private static final String END = DateUtil.noFinishDate;
    private ThingRepository things;
    private SortRepository sorts;

    @Before
    public void setUp() {
        // Fetched per test from the factory, so they use the database current at that point.
        things = RepositoryFactory.getInstance().getThingRepository();
        sorts = RepositoryFactory.getInstance().getSortRepository();
    }

    @Test
    public void queriesOfTheHomeListCalendarAndWidget() {
        // Seeds the lists and six guide to-dos, which the counts below start from. The 学习 list
        // must exist afterwards, since its id is read next.
        InitDataUtil.initThing();
        long guide = sorts.queryBySortName("熟悉番茄清单").getId();
        long study = sorts.queryBySortName("学习").getId();
        assertEquals(6, sorts.queryBySortName("熟悉番茄清单").getCount());
        assertEquals(6, things.queryBySortID(guide, Constants.ORDER_DATE).size());
        String today = DateUtil.getCurrentDate();
        // Open: 低 (学习, level 1, due today), 高 (学习, level 3, due tomorrow), 逾期 (inbox, level 2, due
        // yesterday) and 待定 (inbox, no date). Finished: 早完成 and 晚完成, finished on 01-05 and 01-06.
        // The created strings order them: 低 is newest at 01-03, and 待定 is oldest at 01-01 08:00.
        save("低", study, 1, "2026-01-03 09:00:001", today, null);
        save("高", study, 3, "2026-01-02 09:00:001", DateUtil.getCurrentAfterDate(1), null);
        save("逾期", -1L, 2, "2026-01-01 09:00:001", DateUtil.getCurrentAfterDate(-1), null);
        save("待定", -1L, 0, "2026-01-01 08:00:001", "", null);
        save("早完成", study, 3, "2026-01-04 09:00:001", today, "2026-01-05 10:00:001");
        save("晚完成", -1L, 0, "2026-01-04 09:00:001", today, "2026-01-06 10:00:001");

        // Home list: open ones of a list, newest first or by level; all lists are SORT_ALL_ID.
        assertEquals(Arrays.asList("低", "高"), titles(things.queryBySortID(study, Constants.ORDER_DATE)));
        assertEquals(Arrays.asList("高", "低"), titles(things.queryBySortID(study, Constants.ORDER_LEVEL)));
        List<String> all = titles(things.queryBySortID(TomatoApplication.SORT_ALL_ID, Constants.ORDER_LEVEL));
        // Ten open in all lists: the six guide to-dos plus 低, 高, 逾期 and 待定. By level, the seeded
        // levels 3, 2 and 1 take the first three places.
        assertEquals(10, all.size());
        assertEquals(Arrays.asList("高", "逾期", "低"), all.subList(0, 3));
        // Newest-first puts these four last, in the order of their created strings: 01-03, 01-02,
        // 01-01 09:00 and 01-01 08:00.
        assertEquals(Arrays.asList("低", "高", "逾期", "待定"), titles(things.queryBySortID(TomatoApplication.SORT_ALL_ID, Constants.ORDER_DATE)).subList(6, 10));
        // Finished ones are listed by latest finish time first: 晚完成 (01-06) before 早完成 (01-05).
        // Filtering to 学习 leaves only 早完成.
        assertEquals(Arrays.asList("晚完成", "早完成"), titles(things.queryFinishThing(TomatoApplication.SORT_ALL_ID)));
        assertEquals(Arrays.asList("早完成"), titles(things.queryFinishThing(study)));
        // Calendar: a month's to-dos for the marks, a day's open and finished ones for the list.
        List<String> month = titles(things.queryByExpiredDate(today.substring(0, 7)));
        assertTrue(month.containsAll(Arrays.asList("低", "早完成", "晚完成", "1.点击下方加号新建任务")));
        assertFalse(month.contains("待定"));
        // Of the seeded to-dos, only 低 is open and due today, so the other six in the day's open
        // list are the guide to-dos.
        assertEquals(7, things.queryByExpiredDateTodo(today, Constants.ORDER_DATE).size());
        assertEquals(Arrays.asList("晚完成", "早完成"), titles(things.queryByExpiredDateDone(today)));
        // Widget: today's and overdue open ones, by level when the order is ORDER_LEVEL.
        List<String> widget = titles(things.queryTodayTask(Constants.ORDER_LEVEL));
        assertTrue(widget.containsAll(Arrays.asList("逾期", "低", "1.点击下方加号新建任务")));
        assertFalse(widget.contains("高") || widget.contains("早完成") || widget.contains("待定"));
        assertEquals(Arrays.asList("逾期", "低"), widget.subList(0, 2));
        List<String> newest = titles(things.queryTodayTask(Constants.ORDER_DATE));
        // Newest-first puts 低 (created 01-03) before 逾期 (01-01), and both come after the guide
        // to-dos.
        assertEquals(Arrays.asList("低", "逾期"), newest.subList(newest.size() - 2, newest.size()));
        // Overdue: from the day after the due day, not from the due day's start.
        assertFalse(DateUtil.isOverDue(today));
        assertTrue(DateUtil.isOverDue(DateUtil.getCurrentAfterDate(-1)));
    }

    @Test
    public void versionOneDatabaseIsUpgradedKeepingItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        // Deleted first, so the file built below is the only schema the helper sees.
        app.deleteDatabase(TomatoApplication.DB_NAME);
        // Version 1: every table, but THING without REPEATEXPIRE and MONTHEXPIRE.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(TomatoApplication.DB_NAME), null);
        // Creates the current tables. THING is then dropped and recreated with only its version-1
        // columns.
        DaoMaster.createAllTables(new StandardDatabase(v1), false);
        v1.execSQL("DROP TABLE THING");
        v1.execSQL("CREATE TABLE THING (_id INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, SORT_ID INTEGER,"
                + " TOMATO_COUNT INTEGER NOT NULL, USED_TOMATA_COUNT INTEGER NOT NULL, LEVEL INTEGER NOT NULL,"
                + " REMARK TEXT, EXPIRE TEXT, CREATE_DATE TEXT, REMIND_TIME TEXT, FINISH_TIME TEXT,"
                + " REPEAT INTEGER NOT NULL, MIND_TIME INTEGER NOT NULL, WEEK_DAY TEXT, IS_FINISH INTEGER NOT NULL,"
                + " IS_DELETE INTEGER NOT NULL, IS_GUIDE INTEGER NOT NULL)");
        // Inbox list -1 with a count of 1, matching the single old row inserted next.
        v1.execSQL("INSERT INTO SORT (_id, SORTNAME, COLOR, COUNT, CUSTOM) VALUES (-1, '收集箱', '#aaaaaa', 1, 1)");
        // Every old column gets a distinct value (count 2, used 1, level 3, mind time 30, week
        // days 135), so the check after the upgrade can tell them apart.
        v1.execSQL("INSERT INTO THING (TITLE, SORT_ID, TOMATO_COUNT, USED_TOMATA_COUNT, LEVEL, REMARK, EXPIRE,"
                + " CREATE_DATE, REPEAT, MIND_TIME, WEEK_DAY, IS_FINISH, IS_DELETE, IS_GUIDE)"
                + " VALUES (?, -1, 2, 1, 3, ?, ?, ?, 2, 30, '135', 0, 0, 0)",
                new Object[]{"旧待办", "旧备注", DateUtil.getCurrentDate(), "2020-01-01 08:00:001"});
        // Marks the file as version 1, so opening it through the app's helper runs the upgrade
        // from 1.
        v1.setVersion(1);
        v1.close();

        // The app opens its database through MyDevOpenHelper, as on a start after the update.
        TomatoApplication.getInstance().resetDatabase();
        things = RepositoryFactory.getInstance().getThingRepository();

        // The old row must still be found by the current query code in list -1.
        List<Thing> kept = things.queryBySortID(-1L, Constants.ORDER_DATE);
        assertEquals(1, kept.size());
        Thing old = kept.get(0);
        // Built from the inserted values in the same field order, so one mismatch shows the whole
        // row.
        assertEquals("旧待办 旧备注 3 2 1 30 135", old.getTitle() + " " + old.getRemark() + " " + old.getLevel()
                + " " + old.getTomatoCount() + " " + old.getUsedTomataCount() + " " + old.getMindTime() + " " + old.getWeekDay());
        // An added column starts null for rows that existed before the upgrade.
        assertNull(old.getRepeatexpire());
        assertEquals(1, RepositoryFactory.getInstance().getSortRepository().queryBySortName("收集箱").getCount());
        // The new columns take values.
        old.setRepeatexpire(END);
        old.setMonthexpire(DateUtil.getCurrentDate());
        things.saveOrUpdate(old);
        TomatoApplication.getInstance().resetDatabase();
        Thing reread = RepositoryFactory.getInstance().getThingRepository().queryByTitle("旧待办").get(0);
        assertEquals(END + " " + DateUtil.getCurrentDate(), reread.getRepeatexpire() + " " + reread.getMonthexpire());
    }

    @Test
    public void repeatingTodosMoveOnAcrossMonthEndsAndWeekDays() {
        // Monthly on the 31st (or 29th): a short month takes its last day, the next month the day again.
        assertEquals("2098-02-28", DateUtil.getRepeatThingNearDate("2098-01-31", END, "2098-01-31", 3, null));
        assertEquals("2098-03-31", DateUtil.getRepeatThingNearDate("2098-01-31", END, "2098-02-28", 3, null));
        assertEquals("2098-05-31", DateUtil.getRepeatThingNearDate("2098-01-31", END, "2098-04-30", 3, null));
        assertEquals("2098-03-29", DateUtil.getRepeatThingNearDate("2098-01-29", END, "2098-02-28", 3, null));
        // Weekly (1 Monday .. 7 Sunday): the next chosen day after the done one; 2024-05-31 is a Friday.
        assertEquals("2024-06-03", DateUtil.getRepeatThingNearDate(null, END, "2024-05-31", 2, "1"));
        assertEquals("2024-06-02", DateUtil.getRepeatThingNearDate(null, END, "2024-05-31", 2, "7"));
        assertEquals("2024-06-07", DateUtil.getRepeatThingNearDate(null, END, "2024-06-03", 2, "15"));
        assertEquals("2024-06-10", DateUtil.getRepeatThingNearDate(null, END, "2024-06-03", 2, "1"));
        // On saving, the first date may be the day itself.
        assertEquals("2024-05-31", DateUtil.getRepeatThingNowDate(END, "2024-05-31", 2, "5"));
        assertEquals("2024-06-01", DateUtil.getRepeatThingNowDate(END, "2024-05-31", 2, "16"));
        assertEquals("2024-06-03", DateUtil.getRepeatThingNowDate(END, "2024-05-31", 2, "1"));
        // A to-do with no date gets one: the start given, or today when none is.
        assertEquals("2024-05-31", DateUtil.getRepeatThingNowDate("", "2024-05-31", 1, null));
        assertEquals(DateUtil.getCurrentDate(), DateUtil.getRepeatThingNowDate("", "", 1, null));

        // finishThing: the open one moves on, a finished copy keeps the done date; the list's count stays.
        Sort list = new Sort();
        list.setSortname("账单");
        list.setCount(3);
        sorts.saveOrUpdate(list);
        // Repeat 3 is monthly. The anchor 2098-01-31 is set on the in-memory object handed to
        // finishThing, so done on 02-28 moves it to 03-31, as in the date case above.
        Thing rent = repeating("交房租", list.getId(), 3, "2098-02-28", END);
        rent.setMonthexpire("2098-01-31");
        DateUtil.finishThing(rent);
        assertEquals("2098-03-31", open("交房租").getExpire());
        // The finished copy keeps the old due date 02-28. The count stays 3 because an open to-do
        // still remains.
        List<Thing> done = things.queryFinishThing(list.getId());
        assertEquals("交房租 2098-02-28", done.get(0).getTitle() + " " + done.get(0).getExpire());
        assertEquals(3, sorts.queryBySortName("账单").getCount());
        // An overdue daily one moves on to today, not to the day after its old date.
        repeating("打卡", list.getId(), 1, DateUtil.getCurrentAfterDate(-3), END);
        DateUtil.finishThing(open("打卡"));
        assertEquals(DateUtil.getCurrentDate(), open("打卡").getExpire());
        // The last date of a series finishes it for good.
        repeating("最后一次", list.getId(), 1, "2098-05-10", "2098-05-10");
        DateUtil.finishThing(open("最后一次"));
        assertTrue(things.queryByTitle("最后一次").get(0).getIsFinish());
        assertEquals(2, sorts.queryBySortName("账单").getCount());
    }

    /**
     * finished doubles as the flag: null leaves it open with no finish time, and any string marks
     * it finished at that time.
     */
    private Thing save(String title, long sortId, int level, String created, String expire, String finished) {
        Thing thing = new Thing();
        thing.setTitle(title);
        thing.setSortID(sortId);
        thing.setLevel(level);
        thing.setCreateDate(created);
        thing.setExpire(expire);
        thing.setIsFinish(finished != null);
        thing.setFinishTime(finished);
        things.saveOrUpdate(thing);
        return thing;
    }

    private Thing repeating(String title, long sortId, int repeat, String expire, String end) {
        // Saved first to get an id, then saved again with repeat and end, which updates that same
        // row.
        Thing thing = save(title, sortId, 0, DateUtil.getCurrentDateTime(), expire, null);
        thing.setRepeat(repeat);
        thing.setRepeatexpire(end);
        things.saveOrUpdate(thing);
        return thing;
    }

    private Thing open(String title) {
        // SORT_ALL_ID spans every list and returns only open to-dos, so a finished copy with the
        // same title is never returned.
        for (Thing thing : things.queryBySortID(TomatoApplication.SORT_ALL_ID, Constants.ORDER_DATE)) {
            if (thing.getTitle().equals(title)) {
                return thing;
            }
        }
        throw new AssertionError(title + " is not open");
    }

    private static List<String> titles(List<Thing> list) {
        List<String> titles = new ArrayList<>();
        for (Thing thing : list) {
            titles.add(thing.getTitle());
        }
        return titles;
    }
}
