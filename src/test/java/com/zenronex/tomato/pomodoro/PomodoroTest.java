/*
 * Robolectric tests that drive the app's pomodoro flow end to end: the home list, the pomodoro
 * screen, the sound, ring and settings screens, and the NewPomodoroService these start. The
 * framework does not run started services here, so deliver() builds the service from the intents
 * the app starts and destroys it when it is stopped. advance() hands the clock to AppDriver.idle
 * in slices of at most a second and calls deliver() after each slice, so the service's commands
 * keep pace with the countdown. setUp installs MediaPlayer shadows so that each created player is
 * recorded and its data source carries its asset's start offset, which lets playing() turn started
 * players back into asset names. The tests then read back the database through RepositoryFactory,
 * the preferences through SPUtils, the shared Pomodoro on TomatoApplication, and the views,
 * dialogs and notifications.
 */
package com.zenronex.tomato.pomodoro;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.Pomodoro;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.activity.PomodoroActivity;
import com.zenronex.tomato.activity.PomodoroSettingActivity;
import com.zenronex.tomato.activity.RingActivity;
import com.zenronex.tomato.activity.SoundActivity;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.service.NewPomodoroService;
import com.zenronex.tomato.view.ScrollPicker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pomodoro, its white noise, background, settings and completion ring. */
@RunWith(RobolectricTestRunner.class)
public class PomodoroTest {

    /**
     * The asset names that playing() checks players against. A player whose asset is not in this
     * list never shows up in playing() or ringing(), so a sound the tests must see has to be
     * listed here.
     */
    private static final String[] SOUNDS = {"beach.ogg", "wind.ogg", "rain_heavy.ogg", "birds_morning.ogg",
            "clock.mp3", "water_drop.ogg", "fire.ogg", "river.ogg", "night.ogg", "musicbox.ogg",
            "complete_ring.mp3", "Bell2.mp3"};

    /**
     * Every MediaPlayer created during the test, appended by the create listener and never
     * removed. This is why playing() filters players by STARTED state rather than trusting the
     * list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The service as deliver() runs it, or null while none is running. The tests assert null to
     * check that the pomodoro's end or a give-up stopped it.
     */
    private ServiceController<NewPomodoroService> service;
    /**
     * Raised once per delivered command, so each onStartCommand gets a new start id, as it would
     * from the system.
     */
    private int startId;

    /**
     * Runs before each test opens a screen, so every player the app creates already goes through
     * these shadows.
     */
    @Before
    public void setUp() {
        // A sound is told apart by where its asset starts in the app's package.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                // The descriptor itself is ignored and only the offset is kept, so two assets of
                // the one package file differ by offset alone. playing() rebuilds the same string
                // from openFd's start offset to match them.
                return "asset@" + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Each medium reports a one-hour duration, which outlasts every advance in these
                // tests, so no player completes on its own. The second argument is the preparation
                // delay; at 0, preparing takes no clock time.
                return new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // Records the player so playing() can inspect it later.
                players.add(player);
            }
        });
    }

    @Test
    public void playButtonRunsAFocusToItsEndAndMainShowsTheSummaryOnce() throws Exception {
        Activity main = AppDriver.launchToMain();
        // One tomato of one minute, which is why the screen opens at 01:00 and a single end
        // finishes the to-do.
        saveThing("读书", 1, 1);
        EventBus.getDefault().post(new ThingChangeEvent());
        // Lets the posted change event reach the home list before its rows are searched.
        AppDriver.idle(0);
        Intent intent = clickPlay(main, "读书");
        assertEquals(PomodoroActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused by hand, as it would be when the pomodoro screen covers it; its later
        // resume is what shows the summary.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        Activity pomodoro = openPomodoro(intent);
        assertEquals("01:00", text(pomodoro, R.id.tv_remind_time));
        assertEquals("读书", text(pomodoro, R.id.tv_task_title));
        assertEquals("第1个番茄", text(pomodoro, R.id.tv_use_tomato_count));
        assertEquals("[beach.ogg]", playing().toString());

        // 20.5 s of a 60 s focus leaves 40 s, shown as 00:40. The extra half second keeps the
        // check between two ticks.
        advance(20_500);
        assertEquals("00:40", text(pomodoro, R.id.tv_remind_time));
        // The bar holds the seconds left (40) out of the focus's 60.
        assertEquals(40L, (long) ReflectionHelpers.getField(pomodoro.findViewById(R.id.tick_progress_bar), "mProgress"));
        assertEquals(60L, (long) ReflectionHelpers.getField(pomodoro.findViewById(R.id.tick_progress_bar), "mMaxProgress"));

        // A pause keeps the time left and the white noise still.
        pomodoro.findViewById(R.id.btn_pause).performClick();
        deliver();
        // Thirty seconds pass while paused, yet the time shown stays 00:40.
        advance(30_000);
        assertEquals("00:40", text(pomodoro, R.id.tv_remind_time));
        assertTrue(playing().isEmpty());
        assertEquals(View.VISIBLE, pomodoro.findViewById(R.id.btn_give_up).getVisibility());
        pomodoro.findViewById(R.id.btn_resume).performClick();
        deliver();
        assertEquals("[beach.ogg]", playing().toString());
        // From 40 s left, 39 s more leaves 00:01, and nothing is recorded before the last second.
        advance(39_000);
        assertEquals("00:01", text(pomodoro, R.id.tv_remind_time));
        assertEquals(0, RepositoryFactory.getInstance().getTomatoDataRepository().getTotalCount());

        // The end: a tomato and its minutes recorded, the to-do's tomatoes used up, the ring rung.
        advance(1_000);
        assertEquals(1, RepositoryFactory.getInstance().getTomatoDataRepository().getTotalCount());
        assertEquals("[1]", focusMinutes().toString());
        Thing stored = RepositoryFactory.getInstance().getThingRepository().queryByTitle("读书").get(0);
        assertEquals(1, stored.getUsedTomataCount());
        assertTrue(stored.getIsFinish());
        assertEquals("[complete_ring.mp3]", playing().toString());
        assertEquals("休息中", text(pomodoro, R.id.tv_task_title));
        // The rest has not started yet; it waits for btn_start with five minutes shown.
        assertEquals("05:00", text(pomodoro, R.id.tv_remind_time));
        assertEquals("开始休息", text(pomodoro, R.id.btn_start));

        // The rest after the last tomato closes the pomodoro.
        pomodoro.findViewById(R.id.btn_start).performClick();
        deliver();
        // Exactly the five-minute rest, after which the screen finishes and the service is gone.
        advance(300_000);
        assertTrue(pomodoro.isFinishing());
        assertNull(service);
        assertNull(TomatoApplication.getInstance().getPomodoro().getThing());

        // Clears earlier dialogs so the one found next is the one the resume opened.
        ShadowDialog.reset();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Dialog summary = ShadowDialog.getLatestDialog();
        // The summary shows the focus minutes, the tomatoes done and that the to-do is finished.
        assertEquals("专注时长:1分钟\n完成番茄:1个\n已完成该待办", text(summary.findViewById(android.R.id.message)));
        summary.dismiss();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // After the dismiss, the latest dialog is still the dismissed summary, so a second resume
        // has shown no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void givingUpSavesTheMinutesWorkedWithoutPausesAndBlackScreenHidesTheControls() throws Exception {
        // Two tomatoes of 25 minutes. After 10 minutes and a half second the screen shows 15:00.
        Thing thing = saveThing("写作", 2, 25);
        Activity pomodoro = openPomodoro(pomodoroIntent(thing));
        advance(10 * 60_000 + 500);
        assertEquals("15:00", text(pomodoro, R.id.tv_remind_time));

        // A tap on the picture while focusing hides everything but the time, a second shows it again.
        pomodoro.findViewById(R.id.iv_bg).performClick();
        assertEquals(View.INVISIBLE, pomodoro.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.INVISIBLE, pomodoro.findViewById(R.id.rl_button).getVisibility());
        pomodoro.findViewById(R.id.iv_bg).performClick();
        assertEquals(View.VISIBLE, pomodoro.findViewById(R.id.rl_button).getVisibility());

        pomodoro.findViewById(R.id.btn_pause).performClick();
        deliver();
        // Five paused minutes before the give-up; the recorded 10 shows they are not counted.
        advance(5 * 60_000);
        pomodoro.findViewById(R.id.btn_give_up).performClick();
        deliver();
        // Idles so the give-up's posted work, such as saving the minutes and finishing the screen,
        // can run before the checks.
        AppDriver.idle(100);
        assertTrue(pomodoro.isFinishing());
        assertNull(service);
        assertEquals("[10]", focusMinutes().toString());
        assertEquals(0, RepositoryFactory.getInstance().getTomatoDataRepository().getTotalCount());
        Thing stored = RepositoryFactory.getInstance().getThingRepository().queryByTitle("写作").get(0);
        // A given-up focus adds no tomato data and does not use one of the to-do's tomatoes.
        assertEquals(0, stored.getUsedTomataCount());
        assertFalse(stored.getIsFinish());
        Pomodoro state = TomatoApplication.getInstance().getPomodoro();
        assertNull(state.getThing());
        // mFocusTime holds the minutes the pomodoro has counted, here the 10 before the pause.
        assertEquals(10, state.mFocusTime);

        // Given up from the close button while running, the minutes up to that moment count.
        pomodoro = openPomodoro(pomodoroIntent(stored));
        assertEquals("25:00", text(pomodoro, R.id.tv_remind_time));
        advance(3 * 60_000 + 500);
        // The back press brings up a confirmation AlertDialog; only its positive button gives up.
        pomodoro.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliver();
        AppDriver.idle(100);
        assertTrue(pomodoro.isFinishing());
        // A second record of 3 minutes is added after the first 10: 3 minutes and a half second
        // passed, and the part minute is not counted.
        assertEquals("[10, 3]", focusMinutes().toString());
    }

    @Test
    public void whiteNoiseChosenInSoundsOrInThePomodoroMenuIsTheOnePlayed() throws Exception {
        ActivityController<SoundActivity> sounds = Robolectric.buildActivity(SoundActivity.class).setup();
        // Choosing 森林 both saves it under key_pomodoro_music and previews birds_morning.ogg.
        clickRow(sounds.get().findViewById(R.id.rv_sound), "森林");
        assertEquals("森林", SPUtils.getObject("key_pomodoro_music", ""));
        assertEquals("[birds_morning.ogg]", playing().toString());
        // Tearing the sound screen down stops its preview, so the pomodoro's sound below is its
        // own player.
        sounds.pause().stop().destroy();
        assertTrue(playing().isEmpty());

        Activity pomodoro = openPomodoro(pomodoroIntent(saveThing("听力", 1, 25)));
        // The pomodoro starts with the sound that was saved, without being told it.
        assertEquals("[birds_morning.ogg]", playing().toString());
        View popup = openMenu(pomodoro);
        assertEquals("森林", text(popup.findViewById(R.id.tv_music_name)));
        popup.findViewById(R.id.rl_bg_music).performClick();
        // The white noise dialog is the latest dialog after the menu row is clicked. deliver()
        // then passes the resulting service command on.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_white_noise), "大雨");
        deliver();
        assertEquals("大雨", SPUtils.getObject("key_pomodoro_music", ""));
        assertEquals("[rain_heavy.ogg]", playing().toString());

        // Chosen while paused, a sound waits for the resume; "静音" plays nothing.
        pomodoro.findViewById(R.id.btn_pause).performClick();
        deliver();
        openMenu(pomodoro).findViewById(R.id.rl_bg_music).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_white_noise), "风声");
        deliver();
        // While paused, choosing 风声 saves it but plays nothing until the resume.
        assertTrue(playing().isEmpty());
        pomodoro.findViewById(R.id.btn_resume).performClick();
        deliver();
        assertEquals("[wind.ogg]", playing().toString());
        openMenu(pomodoro).findViewById(R.id.rl_bg_music).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_white_noise), "静音");
        deliver();
        assertTrue(playing().isEmpty());
    }

    @Test
    public void backgroundChosenInThePomodoroMenuShowsAndStays() throws Exception {
        Thing thing = saveThing("画画", 1, 25);
        Activity pomodoro = openPomodoro(pomodoroIntent(thing));
        // With nothing chosen the pomodoro shows bg7, and row 7 of the grid is marked as selected.
        assertEquals(R.drawable.bg7, shownBackground(pomodoro));
        openMenu(pomodoro).findViewById(R.id.rl_bg).performClick();
        // Idles before the dialog's grid children are read.
        AppDriver.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.rv_pomodoro_bg);
        assertEquals(View.VISIBLE, grid.getChildAt(7).findViewById(R.id.view_selected).getVisibility());
        // A click on row 3 closes the dialog, shows bg3 and saves 3 under key_pomodoro_bg_id.
        grid.getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.bg3, shownBackground(pomodoro));
        assertEquals(3, SPUtils.getObject("key_pomodoro_bg_id", 7));

        // A newly opened pomodoro screen reads the saved background, so the choice outlasts the
        // screen.
        assertEquals(R.drawable.bg3, shownBackground(openPomodoro(pomodoroIntent(thing))));
    }

    @Test
    public void settingsLengthsSwitchesAndRingsAreTheOnesThePomodoroUses() throws Exception {
        ActivityController<PomodoroSettingActivity> settings = Robolectric.buildActivity(PomodoroSettingActivity.class).setup();
        Activity screen = settings.get();
        // Rest of 1 minute, long rest of 2 minutes, and a long rest every 2 tomatoes. These values
        // decide the 01:00 and 02:00 checked below.
        pick(screen, R.id.rl_rest_length, 1);
        pick(screen, R.id.rl_long_rest_length, 2);
        pick(screen, R.id.rl_long_rest_frequency, 2);
        assertEquals(getString(R.string.rest_length, 1), text(screen, R.id.tv_rest_length));
        assertEquals(1, SPUtils.getObject("key_pomodoro_rest_length", 0));
        ((CompoundButton) screen.findViewById(R.id.sc_auto_rest)).toggle();
        assertEquals(true, SPUtils.getObject("key_pomodoro_rest_auto_on", false));

        // Rings: a different one after work, none after a rest.
        assertEquals("[Bell2.mp3]", chooseRing(screen, R.id.rl_work_done_ring, "叮声2").toString());
        assertEquals("[]", chooseRing(screen, R.id.rl_rest_done_ring, "无").toString());
        // Pausing and resuming makes the screen show the rings that were saved.
        settings.pause().resume();
        assertEquals("叮声2", text(screen, R.id.tv_work_done_ring));
        assertEquals("无", text(screen, R.id.tv_rest_done_ring));

        // Three tomatoes of one minute. After 60.5 s the focus has ended and the chosen work ring
        // plays.
        Activity pomodoro = openPomodoro(pomodoroIntent(saveThing("跑步", 3, 1)));
        advance(60_500);
        assertEquals("[Bell2.mp3]", ringing().toString());
        // The rest starts by itself and lasts the minute set.
        assertEquals("休息中", text(pomodoro, R.id.tv_task_title));
        assertEquals("01:00", text(pomodoro, R.id.tv_remind_time));
        assertEquals(View.VISIBLE, pomodoro.findViewById(R.id.btn_pause).getVisibility());
        // The one-minute rest ends. With 无 as the rest ring nothing plays, and the pomodoro waits
        // for the second tomato.
        advance(60_500);
        assertTrue(ringing().isEmpty());
        assertEquals("开始专注", text(pomodoro, R.id.btn_start));
        assertEquals("第2个番茄", text(pomodoro, R.id.tv_use_tomato_count));

        // With the ring switched off nothing rings; the second rest is the long one.
        ((CompoundButton) screen.findViewById(R.id.sc_ring_reminder)).toggle();
        pomodoro.findViewById(R.id.btn_start).performClick();
        deliver();
        advance(60_500);
        assertTrue(ringing().isEmpty());
        // With the frequency set to 2, the second rest is the long one: 02:00 as set.
        assertEquals("长休息中", text(pomodoro, R.id.tv_task_title));
        assertEquals("02:00", text(pomodoro, R.id.tv_remind_time));
        // With the screen off, a running countdown keeps the CPU awake until the screen is on.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.idle(0);
        // While a countdown runs, turning the screen off takes a wake lock. Turning it back on is
        // sent before the rest is skipped.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppDriver.idle(0);

        // Skipping the rest while tomatoes remain goes back to waiting for the next focus.
        pomodoro.findViewById(R.id.btn_pause).performClick();
        deliver();
        assertEquals(View.VISIBLE, pomodoro.findViewById(R.id.btn_skip_rest).getVisibility());
        // btn_skip_rest only shows once the rest is paused. Skipping leaves STATE_WAIT at the next
        // tomato's full minute.
        pomodoro.findViewById(R.id.btn_skip_rest).performClick();
        deliver();
        assertEquals(Pomodoro.STATE_WAIT, TomatoApplication.getInstance().getPomodoro().getState());
        assertEquals("开始专注", text(pomodoro, R.id.btn_start));
        assertEquals("01:00", text(pomodoro, R.id.tv_remind_time));
        // Two finished focuses are recorded; the skipped rest adds nothing.
        assertEquals(2, RepositoryFactory.getInstance().getTomatoDataRepository().getTotalCount());
        // The service stays, with no countdown to keep the CPU awake for.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.idle(0);
        // With the pomodoro waiting, turning the screen off again leaves the latest wake lock not
        // held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void noRestTomatoesFollowEachOtherAndTheNotificationTellsTheEndInTheBackground() throws Exception {
        ActivityController<PomodoroSettingActivity> settings = Robolectric.buildActivity(PomodoroSettingActivity.class).setup();
        ((CompoundButton) settings.get().findViewById(R.id.sc_no_rest)).toggle();
        ((CompoundButton) settings.get().findViewById(R.id.sc_auto_work)).toggle();
        settings.pause().stop().destroy();

        // Two tomatoes of one minute. After 60.5 s the second has begun with the same title and
        // its pause button visible.
        Activity pomodoro = openPomodoro(pomodoroIntent(saveThing("背单词", 2, 1)));
        advance(60_500);
        assertEquals("背单词", text(pomodoro, R.id.tv_task_title));
        assertEquals("第2个番茄", text(pomodoro, R.id.tv_use_tomato_count));
        assertEquals(View.VISIBLE, pomodoro.findViewById(R.id.btn_pause).getVisibility());

        // Out of sight, the service's notification counts down and at the end opens the main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(pomodoro);
        advance(30_000);
        // Thirty seconds into the second tomato the notification shows 00:30 left.
        assertEquals("专注中 剩余时间 00:30", notification());
        advance(30_000);
        // At the second tomato's end the notification announces the finished to-do, and its
        // content intent opens MainActivity.
        assertEquals("任务完成 本任务的番茄钟已全部完成", notification());
        Notification done = shadowOf((NotificationManager) pomodoro.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(pomodoro.isFinishing());
        assertNull(service);
        assertTrue(RepositoryFactory.getInstance().getThingRepository().queryByTitle("背单词").get(0).getIsFinish());
        assertEquals(2, RepositoryFactory.getInstance().getTomatoDataRepository().getTotalCount());
        // Two one-minute tomatoes make 2 focus minutes in the shared pomodoro.
        assertEquals(2, TomatoApplication.getInstance().getPomodoro().mFocusTime);

        // Opened again after the end, the screen closes at once and starts nothing.
        assertTrue(openPomodoro(new Intent(pomodoro, PomodoroActivity.class)).isFinishing());
        assertNull(service);
    }

    /** Title and text of the service's notification. */
    private static String notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must exist, so the service must update the one it posted rather
        // than add more.
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + " " + all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Intent pomodoroIntent(Thing thing) {
        // Opens the pomodoro for a to-do directly, skipping the home list, with the Thing under
        // the "thing" extra.
        return new Intent(RuntimeEnvironment.getApplication(), PomodoroActivity.class).putExtra("thing", thing);
    }

    /**
     * One entry per FocusTimeData record, in the order queryAll returns them. Tests compare whole
     * lists such as [10, 3].
     */
    private static List<Integer> focusMinutes() {
        List<Integer> minutes = new ArrayList<>();
        for (FocusTimeData data : RepositoryFactory.getInstance().getFocusTimeDataRepository().queryAll()) {
            minutes.add(data.getFocusTime());
        }
        return minutes;
    }

    /** Opens the pomodoro screen's menu; returns the popup's content. */
    private static View openMenu(Activity pomodoro) {
        // Clicks the toolbar's action_settings item, then takes the popup that this click showed.
        shadowOf(pomodoro).clickMenuItem(R.id.action_settings);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int shownBackground(Activity pomodoro) {
        // The resource id the image's drawable was created from, as recorded by Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) pomodoro.findViewById(R.id.iv_bg)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the list's row that shows the name. */
    private static void clickRow(RecyclerView list, String name) {
        // Idles first so the list has bound its rows; only rows now attached as children are
        // searched.
        AppDriver.idle(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowName = list.getChildAt(i).findViewById(R.id.tv_name);
            // The name must match tv_name's text exactly.
            if (rowName.getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                // Idles after the click so work posted by the row's handler runs before the caller
                // checks anything.
                AppDriver.idle(0);
                return;
            }
        }
        // On a miss, the failure message includes the list's description from AppDriver.describe.
        throw new AssertionError("no row " + name + " in\n" + AppDriver.describe(list));
    }

    /** Opens a settings row's number wheel and drags it to the value. */
    private static void pick(Activity settings, int row, int value) {
        settings.findViewById(row).performClick();
        AppDriver.idle(0);
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.pick);
        // The wheel's position 0 stands for the value 1, hence the added one.
        int from = ((ScrollPicker) wheel).getCurrentPosition() + 1;
        // The drag distance is a whole number of rows. For example, from 5 (position 4) to 1 gives
        // 4 times mItemHeight, a downward drag; a higher target gives a negative, upward one.
        float move = (from - value) * (int) ReflectionHelpers.getField(wheel, "mItemHeight");
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, 100 + move, 0));
        // The second move repeats the first one's position shortly before the release, so the drag
        // ends with no further motion.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1950, MotionEvent.ACTION_MOVE, 50, 100 + move, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 100 + move, 0));
        // Idles a second before Save is clicked.
        AppDriver.idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
    }

    /** Opens a ring row of the settings, picks the ring and comes back; returns what it previewed. */
    private List<String> chooseRing(Activity settings, int row, String name) throws IOException {
        settings.findViewById(row).performClick();
        // Robolectric only records started activities, so the ring screen is built by hand from
        // the captured intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<RingActivity> ring = Robolectric.buildActivity(RingActivity.class, intent).setup();
        clickRow(ring.get().findViewById(R.id.rv_sound), name);
        // Read before the ring screen is torn down, while its preview is still the player in
        // STARTED state.
        List<String> previewed = playing();
        ring.pause().stop().destroy();
        return previewed;
    }

    private static String getString(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Saves a to-do with the given number of tomatoes, each of the given minutes, created now and
     * expiring today. The saved object is returned for pomodoroIntent.
     */
    private Thing saveThing(String title, int tomatoes, int minutes) {
        Thing thing = new Thing();
        thing.setTitle(title);
        thing.setSortID(-1L);
        thing.setTomatoCount(tomatoes);
        thing.setMindTime(minutes);
        thing.setCreateDate(DateUtil.getCurrentDateTime());
        thing.setExpire(DateUtil.getCurrentDate());
        RepositoryFactory.getInstance().getThingRepository().save(thing);
        return thing;
    }

    /** Clicks the play button of the home list's row with the title; returns the screen it opens. */
    private Intent clickPlay(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.rv_task);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = row.findViewById(R.id.tv_title);
            // The title is matched by prefix. Rows without tv_title or iv_play are skipped.
            if (rowTitle != null && rowTitle.getText().toString().startsWith(title) && row.findViewById(R.id.iv_play) != null) {
                row.findViewById(R.id.iv_play).performClick();
                // The intent the play click started, for the caller to check and open.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title + " in\n" + AppDriver.describe(list));
    }

    /** Opens the pomodoro screen and lets the service it starts run. */
    private Activity openPomodoro(Intent intent) throws ClassNotFoundException {
        // Animations end at once (as with the animator scale off), so the ripple's endless one
        // does not move the clock.
        ValueAnimator.setDurationScale(0);
        Activity pomodoro = AppDriver.start(intent);
        // The service the screen starts on creation gets its first command here.
        deliver();
        return pomodoro;
    }

    /** Hands what the app asked of NewPomodoroService to it, as the system would. */
    private void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Every started-service intent goes to NewPomodoroService. It is created once and reused,
        // as a running service would be.
        while ((intent = app.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(NewPomodoroService.class).create();
            }
            // withIntent attaches the command's intent, and startCommand runs onStartCommand with
            // the next start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // A stopService call or a stopSelf ends the service. It is destroyed and cleared so that
        // the next start builds a new one.
        if (service != null && (app.getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
    }

    /** Moves the clock on second by second, passing the service what the app sends it meanwhile. */
    private void advance(long millis) {
        // advance(20_500) gives twenty one-second slices and a last slice of 500 ms, with a
        // deliver() after each.
        for (long done = 0; done < millis; done += 1000) {
            AppDriver.idle(Math.min(1000, millis - done));
            deliver();
        }
    }

    /** The sound assets now playing. */
    private List<String> playing() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // Only STARTED players count, so paused, stopped or released ones are left out.
            if (shadow.getState() != ShadowMediaPlayer.State.STARTED) {
                continue;
            }
            for (String name : SOUNDS) {
                // The asset's start offset builds the same "asset@offset" string as the transform
                // in setUp, so data sources compare equal for the same asset. Each descriptor is
                // closed after use.
                AssetFileDescriptor afd = app.getAssets().openFd(name);
                if (DataSource.toDataSource("asset@" + afd.getStartOffset()).equals(shadow.getDataSource())) {
                    names.add(name);
                }
                afd.close();
            }
        }
        return names;
    }

    /** The completion rings now playing. */
    private List<String> ringing() throws IOException {
        List<String> rings = playing();
        // Keeps only the two completion rings, in the order playing() gave them.
        rings.retainAll(Arrays.asList("complete_ring.mp3", "Bell2.mp3"));
        return rings;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // The view must be a TextView; any other view fails the cast.
        return ((TextView) view).getText().toString();
    }
}
