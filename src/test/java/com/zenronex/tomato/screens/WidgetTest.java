/*
 * Drives the today-task home-screen widget the way a launcher would. Each test seeds to-dos in the
 * repository and creates a widget through Robolectric's shadow AppWidgetManager. The rows are then
 * pulled straight from the app's RemoteViewsFactory. Clicks are made by sending the list's
 * PendingIntent template together with a row's fill-in intent. The first test follows one data set
 * through listing, reordering, starting a pomodoro and completing rows until the widget shows its
 * empty state. The second clicks WidgetActivity's pin button with pinning unsupported and then
 * supported.
 */
package com.zenronex.tomato.screens;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.PomodoroActivity;
import com.zenronex.tomato.activity.WidgetActivity;
import com.zenronex.tomato.appwidget.TodayTaskAppWidget;
import com.zenronex.tomato.appwidget.TodayTaskRemoteViewsService;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget lists today's to-dos, completes them or starts their pomodoro; WidgetActivity pins it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Context for the shadow widget manager, for applying RemoteViews and for reading which
     * activity was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetListsTodaysTodosAndItsRowsCompleteOrStartThem() throws Exception {
        LocalDate today = LocalDate.now();
        // Only 低, 昨天的 and 高 are open and due today or earlier. 明天的 is due tomorrow and 做完的 is
        // finished. Newest-first follows the created strings 2020-01-03, 01-02, 01-01, giving [低,
        // 昨天的, 高]. Level order 0, 1, 3 reversed gives [高, 昨天的, 低].
        save("低", 0, "2020-01-03", today, false);
        save("昨天的", 1, "2020-01-02", today.minusDays(1), false);
        save("高", 3, "2020-01-01", today, false);
        save("明天的", 3, "2020-01-04", today.plusDays(1), false);
        save("做完的", 3, "2020-01-05", today, true);

        // The launcher's first update: the list shows and is served by the app's RemoteViewsService.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Views are rebuilt on each update, so getViewFor shows what the provider's latest
        // RemoteViews produce.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Creating the widget runs the provider's update with this layout, which decides whether
        // the list or the no-data text is visible.
        int id = widgets.createWidget(TodayTaskAppWidget.class, R.layout.app_widget_today_task);
        View widget = widgets.getViewFor(id);
        ListView list = widget.findViewById(R.id.lv_today_task);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.tv_no_data).getVisibility());
        assertNotNull(list.getAdapter());
        // The list's tag is read as its click template; each row click below is this template
        // filled with the row's own intent.
        PendingIntent rowClick = (PendingIntent) list.getTag();

        // The rows, as the launcher asks the service for them after a data change: newest first,
        // or by level once key_order says so.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(TodayTaskRemoteViewsService.class)
                .onGetViewFactory(new Intent(app, TodayTaskRemoteViewsService.class));
        // The factory is driven like a launcher: onCreate once, then onDataSetChanged before
        // reading. Rows reflect the repository only as of the last onDataSetChanged, so it is
        // called again after every change.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals("[低, 昨天的, 高]", titles(rows).toString());
        // Stores the order preference; the factory reads it only on the next onDataSetChanged.
        SPUtils.putObject("key_order", Constants.ORDER_LEVEL);
        rows.onDataSetChanged();
        assertEquals("[高, 昨天的, 低]", titles(rows).toString());

        // A row's play button opens the pomodoro for that to-do.
        rowClick.send(app, 0, fillIn(rows.getViewAt(0), R.id.iv_play));
        // Lets the sent PendingIntent run before the started activity is read.
        AppDriver.idle(0);
        Intent pomodoro = shadowOf(app).getNextStartedActivity();
        assertEquals(PomodoroActivity.class.getName(), pomodoro.getComponent().getClassName());
        assertEquals("高", ((Thing) pomodoro.getParcelableExtra("thing")).getTitle());

        // Its complete area finishes the to-do, and the list no longer has it.
        rowClick.send(app, 0, fillIn(rows.getViewAt(1), R.id.ll_complete));
        AppDriver.idle(0);
        assertTrue(RepositoryFactory.getInstance().getThingRepository().queryByTitle("昨天的").get(0).getIsFinish());
        rows.onDataSetChanged();
        assertEquals("[高, 低]", titles(rows).toString());
        // Both clicks use the same snapshot, so indexes 0 and 1 still mean 高 and 低 even after the
        // first completion is handled.
        rowClick.send(app, 0, fillIn(rows.getViewAt(0), R.id.ll_complete));
        rowClick.send(app, 0, fillIn(rows.getViewAt(1), R.id.ll_complete));
        AppDriver.idle(0);
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());
        // A fresh widget is created so the provider's update runs against data with no open to-dos
        // and swaps the list for the no-data text.
        widget = widgets.getViewFor(widgets.createWidget(TodayTaskAppWidget.class, R.layout.app_widget_today_task));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.lv_today_task).getVisibility());
    }

    @Test
    public void widgetPageAsksTheLauncherToPinTheWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ComponentName provider = new ComponentName(app, TodayTaskAppWidget.class);
        // Starts WidgetActivity, whose btn_add_widget triggers the pin request.
        Activity page = AppDriver.start(new Intent(app, WidgetActivity.class));

        // With pinning unsupported, the click only toasts the manual-steps hint and creates no
        // widget for this provider.
        widgets.setRequestPinAppWidgetSupported(false);
        page.findViewById(R.id.btn_add_widget).performClick();
        assertEquals("当前桌面不支持直接添加，请按上面的步骤手动添加", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppWidgetManager.getInstance(app).getAppWidgetIds(provider).length);

        // Once pinning is supported, the same click leaves exactly one widget id for
        // TodayTaskAppWidget.
        widgets.setRequestPinAppWidgetSupported(true);
        page.findViewById(R.id.btn_add_widget).performClick();
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(provider).length);
    }

    /**
     * Saves a to-do directly through the repository into list -1, with one pomodoro of 25 minutes.
     * Created is the string that orders rows newest-first, and expire is the ISO yyyy-MM-dd due
     * day that LocalDate.toString produces.
     */
    private static void save(String title, int level, String created, LocalDate expire, boolean finished) {
        Thing thing = new Thing();
        thing.setTitle(title);
        thing.setLevel(level);
        thing.setSortID(-1L);
        thing.setTomatoCount(1);
        thing.setMindTime(25);
        thing.setCreateDate(created);
        thing.setExpire(expire.toString());
        thing.setIsFinish(finished);
        RepositoryFactory.getInstance().getThingRepository().save(thing);
    }

    private List<String> titles(RemoteViewsService.RemoteViewsFactory rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Applying the RemoteViews into a throwaway FrameLayout inflates a real row, so its
            // tv_title text can be read. Titles come back in the factory's row order.
            View row = rows.getViewAt(i).apply(app, new FrameLayout(app));
            titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The fill-in intent a row sets on one of its views, which the launcher adds to the list's click template. */
    private static Intent fillIn(RemoteViews row, int viewId) {
        // Walks the private mActions list of the RemoteViews to find the SetOnClickResponse action
        // on viewId, then unwraps its response's mFillIntent. This depends on those platform field
        // and class names.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        // Reached when the row set no click response on that view.
        throw new AssertionError("no fill-in intent on view " + viewId);
    }
}
