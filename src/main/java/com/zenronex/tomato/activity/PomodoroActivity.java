/*
 * Runs the focus and rest timer screen for one task, driving the application-wide Pomodoro object
 * and mirroring every start, pause, resume or stop to NewPomodoroService through intents carrying
 * action strings. onCreate binds views, attaches the task passed in the "thing" extra, plays a
 * circular reveal and registers a receiver that closes the screen on ACTION_DONE. onStart
 * registers the countdown receiver, redraws everything from the Pomodoro's state and starts the
 * timer once, while onStop unregisters it. Tick, finish and auto-start broadcasts from the service
 * update the progress bar and text. Leaving goes through a confirm dialog, then a shrinking reveal
 * whose end finishes the activity.
 */
package com.zenronex.tomato.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.Pomodoro;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.NewStatusBarUtil;
import com.zenronex.tomato.common.PomodoroBgDialog;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.TimeFormatUtil;
import com.zenronex.tomato.common.ViewUtils;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.event.FocusEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.model.Sound;
import com.zenronex.tomato.service.NewPomodoroService;
import com.zenronex.tomato.view.PomodoroPopup;
import com.zenronex.tomato.view.RippleWrapper;
import com.zenronex.tomato.view.TickProgressBar;
import com.zenronex.tomato.view.WhiteNoiseDialog;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * 番茄钟
 */
public class PomodoroActivity extends BaseActivity implements View.OnClickListener {
    private RippleWrapper mRippleWrapper;
    private TickProgressBar mTickProgressBar;
    private TextView mTvRemindTime;
    private View mMaskView;
    private Button mBtnStart;
    private Button mBtnPause;
    private Button mBtnResume;
    private Button mBtnGiveUp;
    private Button mBtnSkipRest;
    private ImageView mIvBg;
    /**
     * Fetched from the application object in onCreate and again in onStart, so flags set on it
     * (isStarted, mBlackScreen, backgroudOperation) are read back when the screen is rebuilt.
     */
    private Pomodoro mPomodoro;
    private TextView mTvTaskTitle;
    private TextView mTvUseTomatoCount;
    private RelativeLayout mRlThing;
    private RelativeLayout mRlButton;
    private ConstraintLayout mClContent;

    /**
     * Attached only to the reversed (closing) reveal, so finish() waits until the circle has
     * shrunk to nothing; the content is hidden first so no frame of it shows after the animation
     * ends.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mClContent.setVisibility(View.INVISIBLE);
            finish();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only on API 26 the orientation stored in the activity info is cleared before
        // super.onCreate reads it; setRequestedOrientation below ignores requests on that same
        // release.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pomodoro);
        NewStatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.cl_container));
        initToolBar();

        mRippleWrapper = findViewById(R.id.ripple_wrapper);
        mTickProgressBar = findViewById(R.id.tick_progress_bar);
        mTvRemindTime = findViewById(R.id.tv_remind_time);
        mMaskView = findViewById(R.id.mask);
        mBtnStart = findViewById(R.id.btn_start);
        mBtnPause = findViewById(R.id.btn_pause);
        mBtnResume = findViewById(R.id.btn_resume);
        mBtnGiveUp = findViewById(R.id.btn_give_up);
        mBtnSkipRest = findViewById(R.id.btn_skip_rest);
        mIvBg = findViewById(R.id.iv_bg);
        mTvTaskTitle = findViewById(R.id.tv_task_title);
        mTvUseTomatoCount = findViewById(R.id.tv_use_tomato_count);
        mRlThing = findViewById(R.id.rl_thing);
        mRlButton = findViewById(R.id.rl_button);
        mClContent = findViewById(R.id.cl_content);

        mBtnStart.setOnClickListener(this);
        mBtnPause.setOnClickListener(this);
        mBtnResume.setOnClickListener(this);
        mBtnSkipRest.setOnClickListener(this);
        mBtnGiveUp.setOnClickListener(this);

        // The saved background id, or Pomodoro.DEFAULT_BG_ID when none is stored, is turned into a
        // drawable through bgResMap.
        mIvBg.setImageResource(TomatoApplication.bgResMap.get(SPUtils.getObject("key_pomodoro_bg_id", Pomodoro.DEFAULT_BG_ID)));
        mIvBg.setOnClickListener(this);

        mPomodoro = TomatoApplication.getInstance().getPomodoro();
        // The extra is optional: without it the Pomodoro keeps whatever task it already holds, and
        // onStart closes the screen if that is none.
        Thing thing = getIntent().getParcelableExtra("thing");
        if (thing != null) {
            mPomodoro.setThing(thing);
        }

        // Posted so the layout has been measured; before that getWidth and getHeight return 0 and
        // the reveal would have no centre or radius. Below Lollipop the content is simply made
        // visible.
        mClContent.post(new Runnable() {
            @Override
            public void run() {
                mClContent.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator animator =
                            createRevealAnimator(false, mClContent.getWidth() / 2, mClContent.getHeight() / 2);
                    animator.start();
                }
            }
        });

        // The battery prompt is delayed by 500 ms so it opens after the screen has appeared rather
        // than during creation.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreBattery();
            }
        }, 500);

        // Registered in onCreate and removed in onDestroy, so unlike the countdown receiver it
        // stays active while the activity is stopped.
        IntentFilter closeFilter = new IntentFilter("com.zenronex.tomato.ACTION_DONE");
        registerReceiver(doneReceiver, closeFilter);
    }

    /**
     * Reads Activity's private mActivityInfo field by reflection and sets its screenOrientation to
     * unspecified; returns true on success, false when the field cannot be read or written.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            // A failure here is caught and only logged, so creation continues with the manifest
            // orientation.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the system battery-optimisation exemption request at most once on API 23 and up. The
     * flag is written only when the request is actually launched, so an app that is already exempt
     * is checked again on the next visit, which costs only the PowerManager query.
     */
    private void ignoreBattery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean checked = (boolean) SPUtils.getObject("key_is_first_time_check_battery", false);
            if (checked) {
                return;
            }

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                @SuppressLint("BatteryLife")
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                SPUtils.putObject("key_is_first_time_check_battery", true);
            }
        }
    }

    /**
     * Builds a circular reveal centred at (cx, cy) lasting 600 ms. The radius runs from 0 to the
     * full diagonal, for a 1080 by 1920 view about 2203 px, which covers even the far corners from
     * the centre. Reversed swaps the radii so the circle shrinks and adds the finishing listener.
     * Returns null below Lollipop, so callers only call it on Lollipop and later.
     */
    private Animator createRevealAnimator(boolean reversed, int cx, int cy) {
        Animator animator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float endRadius = (float) Math.hypot(mClContent.getHeight(), mClContent.getWidth());
            float startRadius = 0;
            if (reversed) {
                float tmp = startRadius;
                startRadius = endRadius;
                endRadius = tmp;
            }
            animator = ViewAnimationUtils.createCircularReveal(mClContent, cx, cy, startRadius, endRadius);
            animator.setDuration(600);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            if (reversed) {
                animator.addListener(animatorListener);
            }
        }
        return animator;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.zenronex.tomato.COUNTDOWN_TIMER");
        // Registered in onStart and unregistered in onStop, so ticks only reach the screen while
        // it is visible; reload below catches up on any progress missed while stopped.
        registerReceiver(countdownReceiver, filter);

        mPomodoro = TomatoApplication.getInstance().getPomodoro();
        //没有任务时结束番茄钟并关闭界面
        if (mPomodoro.getThing() == null) {
            // Stopping the service as well keeps no countdown running for a session that has no
            // task.
            mPomodoro.exit();
            Intent intent = new Intent(getApplicationContext(), NewPomodoroService.class);
            stopService(intent);
            finish();
            return;
        }

        // Cleared while the screen is visible and set again in onStop.
        mPomodoro.backgroudOperation = false;

        // reload comes first so the restored state is on screen; autoStart then acts only if this
        // Pomodoro has never been started.
        reload();
        autoStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keep-screen-on flag is applied from the saved preference on every resume; it is
        // removed by the settings popup toggle or in onDestroy.
        if ((boolean) SPUtils.getObject("key_pomodoro_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPomodoro.backgroudOperation = true;

        try {
            unregisterReceiver(countdownReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动开始
     */
    private void autoStart() {
        // isStarted makes the automatic start happen once per Pomodoro rather than on every
        // onStart; later starts go through the start button.
        if (!mPomodoro.isStarted) {
            mPomodoro.isStarted = true;

            Intent intent = new Intent(this, NewPomodoroService.class);
            intent.setAction("com.zenronex.tomato.ACTION_START");
            // From API 26 a service started while the app may be in the background must be started
            // with startForegroundService, which requires the service to call startForeground
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            mPomodoro.start();

            updateRipple();
            updateButtons();
        }
    }

    /**
     * Pulls the Pomodoro's current state and redraws the whole screen from it. Progress is kept in
     * whole seconds: a total of 1,500,000 ms gives a maximum of 1500, and 900,000 ms left gives
     * 900.
     */
    private void reload() {
        mPomodoro.reload();

        mTickProgressBar.setMaxProgress(mPomodoro.getMillisInTotal() / 1000);
        mTickProgressBar.setProgress(mPomodoro.getMillisUntilFinished() / 1000);
        updateText(mPomodoro.getMillisUntilFinished());
        updateRipple();
        updateScene();
        updateButtons();
        updateThing();

        // Outside the work scene the black-screen layout is undone: hidden views come back, the
        // time returns to 40sp and the break colour is set, because black screen is only offered
        // during work.
        if (mPomodoro.getScene() != Pomodoro.SCENE_WORK) {
            mToolBar.setVisibility(View.VISIBLE);
            mRlThing.setVisibility(View.VISIBLE);
            mRlButton.setVisibility(View.VISIBLE);
            mTvUseTomatoCount.setVisibility(View.VISIBLE);
            mTvRemindTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            mMaskView.setBackgroundColor(getResources().getColor(R.color.colorSceneBreak));
        } else {
            // In work with black screen on, only the mask colour is reapplied here, overriding the
            // work colour set by updateScene.
            if (mPomodoro.mBlackScreen) {
                mMaskView.setBackgroundColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * During work the count shown is one more than the completed tomatoes, numbering the one in
     * progress: with 2 used it shows 3. During either break the completed count is shown as is.
     */
    private void updateThing() {
        if (mPomodoro.getScene() == Pomodoro.SCENE_WORK) {
            mTvTaskTitle.setText(mPomodoro.getThing().getTitle());
            mTvUseTomatoCount.setText(getString(R.string.use_tomato_count, mPomodoro.getThing().getUsedTomataCount() + 1));
        } else if (mPomodoro.getScene() == Pomodoro.SCENE_SHORT_BREAK) {
            mTvTaskTitle.setText(getString(R.string.resting));
            mTvUseTomatoCount.setText(getString(R.string.use_tomato_count, mPomodoro.getThing().getUsedTomataCount()));
        } else {
            mTvTaskTitle.setText(getString(R.string.long_resting));
            mTvUseTomatoCount.setText(getString(R.string.use_tomato_count, mPomodoro.getThing().getUsedTomataCount()));
        }
    }

    private void updateText(long millisUntilFinished) {
        mTvRemindTime.setText(TimeFormatUtil.formatTime(millisUntilFinished));
    }

    /**
     * Start shows in WAIT or FINISH, Pause while running and Resume while paused. A pause also
     * shows Skip Rest in a break scene or Give Up in the work scene beside Resume. The final block
     * repeats Start's visibility and labels it by scene.
     */
    private void updateButtons() {
        int state = mPomodoro.getState();
        int scene = mPomodoro.getScene();
        mBtnStart.setVisibility(state == Pomodoro.STATE_WAIT || state == Pomodoro.STATE_FINISH ? View.VISIBLE : View.GONE);
        mBtnPause.setVisibility(state == Pomodoro.STATE_RUNNING ? View.VISIBLE : View.GONE);
        mBtnResume.setVisibility(state == Pomodoro.STATE_PAUSE ? View.VISIBLE : View.GONE);
        mBtnSkipRest.setVisibility(scene != Pomodoro.SCENE_WORK && state == Pomodoro.STATE_PAUSE
                ? View.VISIBLE : View.GONE);
        mBtnGiveUp.setVisibility(scene == Pomodoro.SCENE_WORK && state == Pomodoro.STATE_PAUSE
                ? View.VISIBLE : View.GONE);
        if (state == Pomodoro.STATE_WAIT || state == Pomodoro.STATE_FINISH) {
            mBtnStart.setVisibility(View.VISIBLE);
            if (scene == Pomodoro.SCENE_WORK) {
                mBtnStart.setText(R.string.start_focus);
            } else {
                mBtnStart.setText(R.string.start_rest);
            }
        } else {
            mBtnStart.setVisibility(View.GONE);
        }
    }

    private void updateRipple() {
        if (mPomodoro.getState() == Pomodoro.STATE_RUNNING) {
            mRippleWrapper.start();
        } else {
            mRippleWrapper.stop();
        }
    }

    /**
     * 更新场景
     */
    public void updateScene() {
        // Both break scenes use the same colour; only work differs.
        int scene = mPomodoro.getScene();
        if (scene == Pomodoro.SCENE_WORK) {
            mMaskView.setBackgroundColor(getResources().getColor(R.color.colorSceneWork));
        } else if (scene == Pomodoro.SCENE_SHORT_BREAK) {
            mMaskView.setBackgroundColor(getResources().getColor(R.color.colorSceneBreak));
        } else {
            mMaskView.setBackgroundColor(getResources().getColor(R.color.colorSceneBreak));
        }
    }

    /**
     * The close icon leads to the same confirm dialog as the back key.
     */
    @Override
    protected void initToolBar() {
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        setTitle("");
        mToolBar.setNavigationIcon(R.mipmap.ic_action_toolbar_close);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * OK leads to exit; Cancel only dismisses the dialog, so the timer keeps running.
     */
    private void onBackClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.give_up));
        dialog.setMessage(getString(R.string.give_up_content));
        dialog.show();
    }

    /**
     * Ends the session in the Pomodoro and stops the service before animating, so no further ticks
     * arrive during the closing reveal. Below Lollipop the activity finishes at once.
     */
    private void exit() {
        mPomodoro.exit();
        Intent intent = new Intent(getApplicationContext(), NewPomodoroService.class);
        stopService(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mClContent.post(new Runnable() {
                @Override
                public void run() {
                    Animator animator = createRevealAnimator(true,
                            mClContent.getWidth() / 2, mClContent.getHeight() / 2);
                    animator.start();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pomodoro, menu);
        return true;
    }

    private PomodoroPopup pomodoroPopup;

    /**
     * The settings popup applies its choices straight away: screen-on is saved and the window flag
     * set or cleared, vibration is only saved, and a picked background replaces the image.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            pomodoroPopup = new PomodoroPopup(this);
            pomodoroPopup.setPomodoroPopupListener(new PomodoroPopup.PomodoroPopupListener() {
                @Override
                public void onScreenOnChecked(boolean checked) {
                    SPUtils.putObject("key_pomodoro_screen_on", checked);
                    if (checked) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                @Override
                public void onViberationChecked(boolean checked) {
                    SPUtils.putObject("key_pomodoro_done_vibrate_on", checked);
                }

                @Override
                public void onBgClick() {
                    PomodoroBgDialog pomodoroBgDialog = new PomodoroBgDialog(PomodoroActivity.this);
                    pomodoroBgDialog.setItemClickListener(new PomodoroBgDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int id) {
                            mIvBg.setImageResource(TomatoApplication.bgResMap.get(id));
                        }
                    });
                    pomodoroBgDialog.show();
                }

                @Override
                public void onBgMusicClick() {
                    WhiteNoiseDialog whiteNoiseDialog = new WhiteNoiseDialog(PomodoroActivity.this);
                    whiteNoiseDialog.setOnItemClickLisenter(new WhiteNoiseDialog.OnItemClickLisenter() {
                        @Override
                        public void onItemClick(Sound sound) {
                            // Choosing a sound only sends the change-sound action to the service;
                            // the intent carries no extras.
                            Intent intent = new Intent(PomodoroActivity.this, NewPomodoroService.class);
                            intent.setAction("com.zenronex.tomato.timer.ACTION_TICK_CHANGE_SOUND");
                            startService(intent);
                        }
                    });
                    whiteNoiseDialog.setCancelable(false);
                    whiteNoiseDialog.setCanceledOnTouchOutside(true);
                    whiteNoiseDialog.show();
                }
            });
            pomodoroPopup.showAtLocation((View) findViewById(R.id.cl_container), Gravity.CENTER, 0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each timer button sends the matching action to the service first, then changes the local
     * Pomodoro and refreshes buttons and ripple from its new state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start: {
                Intent intent = new Intent(this, NewPomodoroService.class);
                intent.setAction("com.zenronex.tomato.ACTION_START");
                startService(intent);

                mPomodoro.start();
                updateButtons();
                updateRipple();
            }
            break;
            case R.id.btn_pause: {
                Intent intent = new Intent(this, NewPomodoroService.class);
                intent.setAction("com.zenronex.tomato.ACTION_PAUSE");
                // The remaining time is passed as the text currently displayed, for example the
                // formatted value last set by a tick.
                intent.putExtra("time_left", (String) mTvRemindTime.getText());
                startService(intent);

                mPomodoro.pause();
                updateButtons();
                updateRipple();

                // 50dp in pixels: Resume slides that far left while Give Up (work) or Skip Rest
                // (break) slides the same distance right, both starting from 0 so the pair spreads
                // from the centre on every pause.
                int offset = ViewUtils.dip2px(this, 50);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(mBtnResume, "translationX", 0, -offset),
                        mPomodoro.getScene() == Pomodoro.SCENE_WORK ? ObjectAnimator.ofFloat(mBtnGiveUp, "translationX", 0, offset)
                                : ObjectAnimator.ofFloat(mBtnSkipRest, "translationX", 0, offset));
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.setDuration(400);
                animatorSet.start();
            }
            break;
            case R.id.btn_resume: {
                Intent intent = new Intent(this, NewPomodoroService.class);
                intent.setAction("com.zenronex.tomato.ACTION_RESUME");
                startService(intent);

                mPomodoro.resume();
                updateButtons();
                updateRipple();
            }
            break;
            case R.id.btn_give_up: {
                exit();
            }
            break;
            case R.id.btn_skip_rest: {
                // If the task has used at least its planned tomatoes, skipping the rest ends the
                // session: with 4 planned and 4 used it exits. With 2 used the service's countdown
                // is stopped and the Pomodoro moves to the next scene, which reload then draws.
                if (mPomodoro.getThing().getUsedTomataCount() >= mPomodoro.getThing().getTomatoCount()) {
                    exit();
                } else {
                    Intent intent = new Intent(this, NewPomodoroService.class);
                    intent.setAction("com.zenronex.tomato.ACTION_STOP");
                    startService(intent);

                    mPomodoro.skip();
                    reload();
                }
            }
            break;
            case R.id.iv_bg: {
                // Tapping the background toggles the black screen only during work and only while
                // running; in other states the tap does nothing.
                if (mPomodoro.getScene() != Pomodoro.SCENE_WORK) {
                    break;
                }

                if (mPomodoro.getState() == Pomodoro.STATE_RUNNING) {
                    // Black screen hides the toolbar, task info and buttons, enlarges the time to
                    // 50sp and blacks the mask; turning it off restores the 40sp work layout.
                    mPomodoro.mBlackScreen = !mPomodoro.mBlackScreen;
                    if (mPomodoro.mBlackScreen) {
                        mToolBar.setVisibility(View.INVISIBLE);
                        mRlThing.setVisibility(View.INVISIBLE);
                        mRlButton.setVisibility(View.INVISIBLE);
                        mTvRemindTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                        mMaskView.setBackgroundColor(getResources().getColor(R.color.black));
                    } else {
                        mToolBar.setVisibility(View.VISIBLE);
                        mRlThing.setVisibility(View.VISIBLE);
                        mRlButton.setVisibility(View.VISIBLE);
                        mTvRemindTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        mMaskView.setBackgroundColor(getResources().getColor(R.color.colorSceneWork));
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles the service's countdown broadcasts by their REQUEST_ACTION extra. A tick carries the
     * remaining milliseconds, defaulting to 0 when missing, and the bar takes whole seconds, so
     * 61,500 ms shows as 61. Finish and auto-start change scene or state, so the whole screen is
     * reloaded.
     */
    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenronex.tomato.COUNTDOWN_TIMER")) {
                switch (intent.getStringExtra("REQUEST_ACTION")) {
                    case "com.zenronex.tomato.ACTION_AUTO_START": {
                        reload();
                    }
                    break;
                    case "com.zenronex.tomato.ACTION_TICK": {
                        long millisUntilFinished = intent.getLongExtra("MILLIS_UNTIL_FINISHED", 0);
                        mTickProgressBar.setProgress(millisUntilFinished / 1000);
                        updateText(millisUntilFinished);
                    }
                    break;
                    case "com.zenronex.tomato.ACTION_FINISH": {
                        reload();
                    }
                    break;
                    default: {

                    }
                    break;
                }
            }
        }
    };

    /**
     * On API 26 every orientation request is dropped, matching the reflection in fixOrientation.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //8.0 上忽略屏幕方向设置
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Finishes on any ACTION_DONE broadcast, whatever the timer's state, without the closing
     * animation.
     */
    private BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Releases the done receiver, clears keep-screen-on, then posts FocusEvent and
     * ThingChangeEvent so EventBus subscribers learn the focus session and task may have changed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(doneReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().post(new FocusEvent());
        EventBus.getDefault().post(new ThingChangeEvent());
    }
}
