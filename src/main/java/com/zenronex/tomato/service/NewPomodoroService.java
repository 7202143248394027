/*
 * Runs the pomodoro countdown as a started foreground service. Intents carrying the ACTION_*
 * constants start, pause, resume or stop a CountDownTimer and control the tick sound player. Each
 * tick writes the remaining time into the shared Pomodoro, reposts the single notification and
 * broadcasts ACTION_COUNTDOWN_TIMER. When a countdown ends, a finished work round is saved through
 * the repositories, and ring and vibration follow the stored settings. The service then either
 * stops itself once the Pomodoro reports done, or moves the Pomodoro on and may send itself
 * ACTION_AUTO_START for the next round. Screen on/off broadcasts hold a wake lock while the
 * countdown runs with the screen off.
 */
package com.zenronex.tomato.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.zenronex.tomato.Pomodoro;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.activity.PomodoroActivity;
import com.zenronex.tomato.common.CountDownTimer;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.MyMediaPlayer;
import com.zenronex.tomato.common.MyRingPlayer;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.TimeFormatUtil;
import com.zenronex.tomato.common.WakeLockHelper;
import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.model.TomatoData;
import com.zenronex.tomato.db.repository.FocusTimeDataRepository;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.db.repository.ThingRepository;
import com.zenronex.tomato.db.repository.TomatoDataRepository;

import java.util.concurrent.TimeUnit;

/**
 * Description: 新版本计时器服务
 */

public class NewPomodoroService extends Service implements CountDownTimer.OnCountDownTickListener {

  /**
   * ACTION_START, ACTION_PAUSE, ACTION_RESUME, ACTION_STOP and ACTION_AUTO_START are handled in
   * onStartCommand. ACTION_DONE and ACTION_COUNTDOWN_TIMER are broadcasts sent by this service.
   * ACTION_TICK, ACTION_FINISH and ACTION_AUTO_START also serve as values of the REQUEST_ACTION
   * extra.
   */
  public static final String ACTION_START = "com.zenronex.tomato.ACTION_START";
  public static final String ACTION_DONE = "com.zenronex.tomato.ACTION_DONE";
  public static final String ACTION_PAUSE = "com.zenronex.tomato.ACTION_PAUSE";
  public static final String ACTION_RESUME = "com.zenronex.tomato.ACTION_RESUME";
  public static final String ACTION_STOP = "com.zenronex.tomato.ACTION_STOP";
  public static final String ACTION_FINISH = "com.zenronex.tomato.ACTION_FINISH";
  public static final String ACTION_AUTO_START = "com.zenronex.tomato.ACTION_AUTO_START";
  public static final String ACTION_COUNTDOWN_TIMER = "com.zenronex.tomato.COUNTDOWN_TIMER";
  public static final String ACTION_TICK = "com.zenronex.tomato.ACTION_TICK";

  /**
   * Tick sound commands handled in onStartCommand: change the track, or switch the sound off and
   * on.
   */
  public static final String ACTION_TICK_CHANGE_SOUND =
      "com.zenronex.tomato.timer.ACTION_TICK_CHANGE_SOUND";
  public static final String ACTION_POMODORO_MODE_ON =
      "com.zenronex.tomato.timer.ACTION_POMODORO_MODE_OFF";
  public static final String ACTION_TICK_SOUND_OFF =
      "com.zenronex.tomato.timer.ACTION_TICK_SOUND_OFF";
  public static final String ACTION_TICK_SOUND_ON =
      "com.zenronex.tomato.timer.ACTION_TICK_SOUND_ON";

  /**
   * Extra keys on the ACTION_COUNTDOWN_TIMER broadcast: the remaining milliseconds, sent with
   * ticks only, and which event the broadcast reports.
   */
  public static final String MILLIS_UNTIL_FINISHED = "MILLIS_UNTIL_FINISHED";
  public static final String REQUEST_ACTION = "REQUEST_ACTION";
  public static final String WAKELOCK_ID = "wakelock_id";
  /**
   * Every notification this service posts uses this id, so each notify replaces the previous one,
   * and stopForeground or cancel removes whichever one is showing.
   */
  private static final int NOTIFICATION_ID = 15555;
  private final String CHANNEL_ID = "1";
  private final String CHANNEL_NAME = "渠道一";
  /**
   * Non-null only from a start until the next stopTimer; the handlers that use it check for null
   * first.
   */
  private CountDownTimer mCountDownTimer;
  private MyMediaPlayer mMediaPlayer;
  private WakeLockHelper mWakeLockHelper;
  private MyRingPlayer mMyRingPlayer;
  private long mID;

  /**
   * Obtained from TomatoApplication; its scene, state, remaining time and counters are read and
   * written here.
   */
  private Pomodoro mPomodoro;
  private TomatoDataRepository mTomatoDataRepository;
  private FocusTimeDataRepository mFocusTimeDataRepository;
  private ThingRepository mThingRepository;

  public NewPomodoroService() {
  }

  public static Intent newIntent(Context context) {
    return new Intent(context, NewPomodoroService.class);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The players, wake lock helper and repositories are created once per service instance and
    // reused by every command.
    mPomodoro = TomatoApplication.getInstance().getPomodoro();
    mWakeLockHelper = new WakeLockHelper(WAKELOCK_ID);
    mMediaPlayer = new MyMediaPlayer(getApplicationContext());
    mMyRingPlayer = new MyRingPlayer(getApplicationContext());
    mID = 0L;

    IntentFilter screenOnIntentFilter = new IntentFilter();
    screenOnIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    screenOnIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    // Screen on/off drives the wake lock: it is acquired when the screen turns off while a
    // countdown runs, and released when it turns on.
    registerReceiver(mIntentReceiver, screenOnIntentFilter);

    mTomatoDataRepository = RepositoryFactory.getInstance().getTomatoDataRepository();
    mFocusTimeDataRepository = RepositoryFactory.getInstance().getFocusTimeDataRepository();
    mThingRepository = RepositoryFactory.getInstance().getThingRepository();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart can deliver a null intent; returning early keeps it out of the switch.
    if (intent == null) return START_STICKY;
    String action = intent.getAction();
    switch (action) {
      case ACTION_START:
      case ACTION_AUTO_START:
        // Cancelling any running countdown first leaves at most one timer and one foreground
        // notification when a start arrives mid-round.
        stopTimer();

        // An auto start comes from onCountDownFinish, so the screens are told through this
        // broadcast and the Pomodoro is started here; a plain ACTION_START skips both steps.
        if (action.equals(ACTION_AUTO_START)) {
          Intent i = new Intent(ACTION_COUNTDOWN_TIMER);
          i.putExtra(REQUEST_ACTION, ACTION_AUTO_START);
          this.sendBroadcast(i);

          mPomodoro.start();
        }

        long millisInTotal = getMillsInTotal();

        mCountDownTimer = new CountDownTimer(millisInTotal);
        mCountDownTimer.setOnCountDownTickListener(this);
        mCountDownTimer.start();

        mMediaPlayer.play();

        Notification notification = getNotification(getNotificationTitle(), formatTime(millisInTotal));
        // Going foreground ties the countdown to a visible notification, and later ticks reuse
        // NOTIFICATION_ID to update it in place.
        startForeground(NOTIFICATION_ID, notification);
        break;
      case ACTION_RESUME:
        // Resume reposts nothing itself; the notification keeps its paused text until
        // onCountDownTick posts again.
        if (mCountDownTimer != null) {
          mCountDownTimer.resume();
        }
        mMediaPlayer.resume();
        break;
      case ACTION_PAUSE:
        if (mCountDownTimer != null) {
          mCountDownTimer.pause();

          // The paused text takes the remaining time from the sender's time_left extra rather than
          // from the timer, so the sender must supply an already formatted string.
          String title = getResources().getString(R.string.notification_time_left) + " " + intent.getStringExtra("time_left");
          Notification pauseNotification = getNotification(getNotificationTitle(), title);
          NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          //使用notify方法显示Notification
          notificationManager.notify(NOTIFICATION_ID, pauseNotification);
        }
        mMediaPlayer.pause();
        break;
      case ACTION_STOP:
        // stopTimer never touches the tick player, so stop silences it separately.
        stopTimer();
        mMediaPlayer.stop();
        break;
      case ACTION_TICK_SOUND_ON:
        // Turning the sound on plays only while a countdown is running, so it stays silent when
        // idle or paused.
        if (mCountDownTimer != null) {
          if (mCountDownTimer.isRunning()) {
            mMediaPlayer.play();
          }
        }
        break;
      case ACTION_TICK_SOUND_OFF:
        mMediaPlayer.stop();
        break;
      case ACTION_TICK_CHANGE_SOUND:
        mMediaPlayer.changeMusic();
        break;
    }
    return START_STICKY;
  }

  //停止计时器
  private void stopTimer() {
    // stopForeground(true) also removes the ongoing notification, and it runs only when a timer
    // existed.
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
      mCountDownTimer = null;
      stopForeground(true);
    }

    // Releasing here covers a round that ends while the screen is off and the lock is still held.
    if (mWakeLockHelper != null) {
      mWakeLockHelper.release();
    }

    // The PendingIntent lookup tells whether a notification pointing at PomodoroActivity was
    // built; cancelNotification depends on this check, since its own lookup would otherwise return
    // null.
    if (isNotificationOn()) {
      cancelNotification();
    }

    // Opens MainActivity instead of PomodoroActivity. onCountDownFinish sets autoFinish before
    // stopSelf, so this branch can fire from onDestroy after the last round.
    if (mPomodoro.autoFinish && mPomodoro.backgroudOperation) {
      Notification notification = getNotification(getString(R.string.notification_task_done_title),
              getString(R.string.notification_task_done_content), true);
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      //使用notify方法显示Notification
      notificationManager.notify(NOTIFICATION_ID, notification);
    }
  }

  private boolean isNotificationOn() {
    // FLAG_NO_CREATE returns an existing PendingIntent, or null without creating one. It matches
    // only request code 0 with an Intent for PomodoroActivity, the same pair getBuilder uses when
    // backToHome is false.
    Intent notificationIntent = new Intent(getApplicationContext(), PomodoroActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
            0, notificationIntent, PendingIntent.FLAG_NO_CREATE);
    return pendingIntent != null;
  }

  private void cancelNotification() {
    Intent notificationIntent = new Intent(getApplicationContext(), PomodoroActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
            0, notificationIntent, PendingIntent.FLAG_NO_CREATE);
    // Callable only after isNotificationOn returned true. Cancelling the PendingIntent makes later
    // isNotificationOn calls return false until getBuilder creates it again.
    pendingIntent.cancel();

    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManager.cancel(NOTIFICATION_ID);
  }

  private long getMillsInTotal() {
    // Minutes become milliseconds; for example 25 minutes gives 1,500,000 ms for the new
    // CountDownTimer and for the first notification text.
    int minutes = mPomodoro.getMinutesInTotal();
    return TimeUnit.MINUTES.toMillis(minutes);
  }

  /**
   * 根据当前模式和状态，获取通知栏标题
   */
  private String getNotificationTitle() {
    int scene = mPomodoro.getScene();
    int state = mPomodoro.getState();
    // The work scene is focus and any other is a break; the paused state picks the paused title.
    if (scene == Pomodoro.SCENE_WORK) {
      if (state == Pomodoro.STATE_PAUSE) {
        return getResources().getString(R.string.notification_focus_pause);
      } else {
        return getResources().getString(R.string.notification_focus);
      }
    } else {
      if (state == Pomodoro.STATE_PAUSE) {
        return getResources().getString(R.string.notification_break_pause);
      } else {
        return getResources().getString(R.string.notification_break);
      }
    }
  }

  private String formatTime(long millis) {
    // Builds the localized time-left label, a space, then TimeFormatUtil's rendering of the
    // milliseconds.
    return getResources().getString(R.string.notification_time_left) + " " + TimeFormatUtil.formatTime(millis);
  }


  /**
   * backToHome makes the notification open MainActivity; the two-argument form below always opens
   * PomodoroActivity.
   */
  private Notification getNotification(String title, String content, boolean backToHome) {
    Notification.Builder builder = getBuilder(title, content, backToHome);
    return builder.build();
  }

  private Notification getNotification(String title, String content) {
    Notification.Builder builder = getBuilder(title, content, false);
    return builder.build();
  }

  private Notification.Builder getBuilder(String title, String content, boolean backToHome) {
    //PendingIntent 跳转动作
    Intent intent = backToHome ?
            new Intent(this, MainActivity.class) : new Intent(this, PomodoroActivity.class);
    // Request code 0 with flags 0 reuses any existing PendingIntent for the same activity, which
    // is the one isNotificationOn and cancelNotification look up.
    PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

    Notification.Builder builder;

    //Android O notification  android O以上必须设置通知渠道
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Registering the same channel id on each build does not add a second channel, and
      // IMPORTANCE_LOW keeps the frequent tick updates from making sound.
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
          CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
      channel.enableVibration(false);// 震动
      channel.enableLights(false);//闪光
      channel.setImportance(NotificationManager.IMPORTANCE_LOW);
      //前台服务显示这个channel
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
      builder = new Notification.Builder(this, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(getApplicationContext());
    }

    // setAutoCancel removes the notification when tapped, and setWhen takes the current time on
    // every rebuild.
    builder.setContentIntent(pi)
            .setContentTitle(title)
            .setContentText(content)
            .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
            .setSmallIcon(R.mipmap.ic_launcher)//设置通知的小图标
            .setAutoCancel(true)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));//设置通知大图标
    return builder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // stopTimer runs here too, so a stopSelf after the last round still clears the timer and wake
    // lock and may post the task-done notification.
    stopTimer();
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
    }
    if (mIntentReceiver != null) {
      unregisterReceiver(mIntentReceiver);
    }
  }

  @Override
  public void onCountDownTick(long millisUntilFinished) {
    // Keeps the shared Pomodoro's remaining time current, then refreshes the notification and
    // broadcasts a tick carrying the same value.
    mPomodoro.setMillisUntilFinished(millisUntilFinished);
    Notification notification = getNotification(getNotificationTitle(), formatTime(millisUntilFinished));
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    //使用notify方法显示Notification
    notificationManager.notify(NOTIFICATION_ID, notification);

    Intent i = new Intent(ACTION_COUNTDOWN_TIMER);
    i.putExtra(MILLIS_UNTIL_FINISHED, millisUntilFinished);
    i.putExtra(REQUEST_ACTION, ACTION_TICK);
    this.sendBroadcast(i);
  }

  @Override
  public void onCountDownFinish() {
    // The tick sound stops before any ring plays.
    mMediaPlayer.stop();

    // 番茄钟
    int scene = mPomodoro.getScene();
    // 如果是番茄钟，则存储到数据库
    if (scene == Pomodoro.SCENE_WORK) {
      // Only finished work rounds are stored: one TomatoData row, plus one FocusTimeData row
      // holding the round's length in minutes.
      TomatoData tomatoData = new TomatoData();
      tomatoData.setCreateTime(DateUtil.getCurrentDateTime());
      mTomatoDataRepository.save(tomatoData);

      FocusTimeData focusTimeData = new FocusTimeData();
      focusTimeData.setCreateTime(DateUtil.getCurrentDateTime());
      focusTimeData.setFocusTime(mPomodoro.getMinutesInTotal());
      mFocusTimeDataRepository.save(focusTimeData);

      // Counts the round against the current thing. For example, with a tomato count of 4 and 3
      // already used, this round makes 4, so the thing goes to DateUtil.finishThing before the
      // update is saved.
      Thing thing = mPomodoro.getThing();
      thing.setUsedTomataCount(thing.getUsedTomataCount() + 1);
      if (thing.getUsedTomataCount() >= thing.getTomatoCount()) {
        DateUtil.finishThing(thing);
      }
      mThingRepository.update(thing);

      mPomodoro.mFocusTomatos++;
    }

    // 通知
    Notification notification = scene == Pomodoro.SCENE_WORK
        ? getNotification(getResources().getString(R.string.notification_finish),
            getResources().getString(R.string.notification_finish_content))
        : getNotification(getResources().getString(R.string.notification_break_finish),
            getResources().getString(R.string.notification_break_finish_content));
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    //使用notify方法显示Notification
    notificationManager.notify(NOTIFICATION_ID, notification);

    // 震动和铃声
    if ((boolean) SPUtils.getObject("key_pomodoro_done_ring_on", true)) {
      // The ring chosen in RingActivity for the scene that just ended.
      mMyRingPlayer.build(scene == Pomodoro.SCENE_WORK
          ? (String) SPUtils.getObject("key_pomodoro_work_done_ring_path", getString(R.string.default_work_ring_path))
          : (String) SPUtils.getObject("key_pomodoro_rest_done_ring_path", getString(R.string.default_rest_ring_path)));
      mMyRingPlayer.start();
    }
    if ((boolean) SPUtils.getObject("key_pomodoro_done_vibrate_on", true)) {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      // Pattern in ms: wait 50, vibrate 500, pause 100, vibrate 500; repeat index -1 plays it
      // once.
      vibrator.vibrate(new long[]{50, 500, 100, 500}, -1);
    }

    // All done!
    if (mPomodoro.isDone()) {
      // autoFinish must be set before stopSelf, because onDestroy reruns stopTimer, which checks
      // it. Returning here skips the finish broadcast and any auto start.
      mPomodoro.autoFinish = true;
      Intent i = new Intent(ACTION_DONE);
      this.sendBroadcast(i);

      // 接下来执行清理逻辑
      mPomodoro.exit();
      stopSelf();
      return;
    } else {
      // finish() moves the Pomodoro on, and the scene tested for auto start below is read after
      // this call rather than taken from the scene captured above.
      mPomodoro.finish();
    }

    // 通知时钟到点了
    Intent i = new Intent(ACTION_COUNTDOWN_TIMER);
    i.putExtra(REQUEST_ACTION, ACTION_FINISH);
    this.sendBroadcast(i);

    // 计划自动开始下一轮
    if (mPomodoro.getScene() == Pomodoro.SCENE_WORK) {
      // Auto start settings default to off. When one is on, the service sends ACTION_AUTO_START to
      // itself, and that restarts the countdown through onStartCommand.
      if ((boolean) SPUtils.getObject("key_pomodoro_work_auto_on", false)) {
        Intent intent = NewPomodoroService.newIntent(getApplicationContext());
        intent.setAction(ACTION_AUTO_START);
        startService(intent);
      }
    } else {
      if ((boolean) SPUtils.getObject("key_pomodoro_rest_auto_on", false)) {
        Intent intent = NewPomodoroService.newIntent(getApplicationContext());
        intent.setAction(ACTION_AUTO_START);
        startService(intent);
      }
    }
  }

  /**
   * Created with the instance, so it is non-null when onCreate registers it and when onDestroy
   * unregisters it.
   */
  private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        mWakeLockHelper.release();
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
          && mCountDownTimer != null && mCountDownTimer.isRunning()) {
        mWakeLockHelper.acquire(getApplicationContext());
      }
    }
  };
}
