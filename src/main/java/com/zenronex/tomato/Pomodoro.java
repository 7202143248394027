/*
 * Holds the state of one focus timer: its state, its place in the work/rest cycle, and its
 * countdown. A Thing is attached with setThing and detached by exit, which also records the work
 * minutes done. While running, the timer stores a deadline on SystemClock.elapsedRealtime and
 * derives the remaining time from it. Pause and resume convert between that deadline and a stored
 * remainder. After every state change, reload recomputes the full length from the current scene.
 * Scene and lengths are read from SPUtils on every call, so changed settings take effect at the
 * next reload.
 */
package com.zenronex.tomato;

import android.content.Context;
import android.os.SystemClock;

import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.FocusTimeData;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import java.util.concurrent.TimeUnit;

public class Pomodoro {
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_FINISH = 3;
    public static final int SCENE_WORK = 0;
    public static final int SCENE_SHORT_BREAK = 1;
    public static final int SCENE_LONG_BREAK = 2;
    public static final int DEFAULT_WORK_LENGTH = 25;
    public static final int DEFAULT_SHORT_BREAK = 5;
    public static final int DEFAULT_LONG_BREAK = 15;
    public static final int DEFAULT_LONG_BREAK_FREQUENCY = 4;
    public static final boolean DEFAULT_AUTO_WORK = false;
    public static final boolean DEFAULT_AUTO_REST = false;
    public static final boolean DEFAULT_SCREEN_ON = false;
    public static final boolean DEFAULT_VIBERATION_ON = true;
    public static final boolean DEFAULT_RING_ON = true;
    public static final int DEFAULT_BG_ID = 7;
    public static final String DEFAULT_MUSIC_NAME = "海浪";
    public static final boolean DEFAULT_NO_REST = false;
    private Context mContext;
    private Thing mThing;
    private int mState;
    public boolean autoFinish;
    private int mTimes; //偶数是work，奇数是rest
    public boolean backgroudOperation;
    public boolean isStarted;
    public int mFocusTime; //专注累计（分钟）
    public int mFocusTomatos;//完成番茄数
    public int mDoneTodo;//是否完成待办
    public boolean mShowFocus;//是否显示专注时长弹窗
    public boolean mBlackScreen;//是否黑屏专注

    /**
     * Remaining time while waiting, paused or finished; while running, getMillisUntilFinished
     * computes it from mStopTimeInFuture instead.
     */
    private long mMillisUntilFinished;
    private long mMillisInTotal;
    /**
     * elapsedRealtime deadline, valid only in STATE_RUNNING; that clock is not moved by wall-clock
     * changes.
     */
    private long mStopTimeInFuture;

    public Pomodoro(Context context) {
        mContext = context;
        mState = STATE_WAIT;
        isStarted = false;
    }

    /**
     * Only the first Thing is accepted; later calls are ignored until exit sets mThing back to
     * null. The per-session counters and flags are reset only on that first attach.
     */
    public void setThing(Thing thing) {
        if (mThing == null) {
            mThing = thing;
            autoFinish = false;
            mFocusTime = 0;
            mFocusTomatos = 0;
            mDoneTodo = 0;
            mBlackScreen = false;
        }
    }

    public Thing getThing() {
        return mThing;
    }

    /**
     * In WAIT or FINISH, loads the full length of the current scene. In RUNNING, it only checks
     * whether the deadline has passed, and if so calls finish, which advances the cycle and
     * reloads in FINISH. PAUSE keeps the stored remainder.
     */
    public void reload() {
        switch (mState) {
            case STATE_FINISH:
            case STATE_WAIT:
                mMillisInTotal = TimeUnit.MINUTES.toMillis(getMinutesInTotal());
                mMillisUntilFinished = mMillisInTotal;
                break;
            case STATE_RUNNING:
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime > mStopTimeInFuture) {
                    finish();
                }
                break;
        }
    }

    public void start() {
        setState(STATE_RUNNING);

        // Counts from mMillisInTotal, not the remainder, so reload must have run for the current
        // scene first.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInTotal;
    }

    public void pause() {
        setState(STATE_PAUSE);

        // Example: deadline 100000 and now 40000 gives 60000 ms left, which resume turns back into
        // a new deadline.
        mMillisUntilFinished = mStopTimeInFuture - SystemClock.elapsedRealtime();

    }

    public void resume() {
        setState(STATE_RUNNING);

        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisUntilFinished;
    }

    public void stop() {
        setState(STATE_WAIT);
        reload();
    }

    /**
     * Like finish, this advances mTimes to the next scene, but it leaves the timer in WAIT rather
     * than FINISH.
     */
    public void skip() {
        setState(STATE_WAIT);
        incrementTimes();
        reload();
    }

    public void finish() {
        setState(STATE_FINISH);
        incrementTimes();
        reload();
    }

    /**
     * In no-rest mode, done as soon as used tomatoes reach the planned count. Otherwise it is done
     * only once a break has also been reached after that.
     */
    public boolean isDone() {
        boolean isNoRest = (boolean) SPUtils.getObject("key_pomodoro_no_rest_on", DEFAULT_NO_REST);
        if (isNoRest) {
            if (mThing.getUsedTomataCount() >= mThing.getTomatoCount()) {
                return true;
            }
        } else {
            if (getScene() != Pomodoro.SCENE_WORK && (mThing.getUsedTomataCount() >= mThing.getTomatoCount())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the session for the current Thing and resets the cycle. Example: a 25-minute work scene
     * (1500000 ms) left with 600000 ms remaining gives 900000 ms, which is 15 minutes saved as
     * FocusTimeData. toMinutes truncates, so less than one minute saves nothing.
     */
    public void exit() {
        isStarted = false;
        if (mThing == null) {
            return;
        }

        mShowFocus = true;
        int minutes = 0;
        // Partial minutes are counted only for an interrupted work scene; breaks and automatic
        // finishes add none.
        if (getScene() == SCENE_WORK && !autoFinish) {
            long remainingMillis = getMillisUntilFinished();
            long elapsedMillis = mMillisInTotal - remainingMillis;
            minutes = (int) TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);
        }
        if (minutes != 0) {
            FocusTimeData data = new FocusTimeData();
            data.setCreateTime(DateUtil.getCurrentDateTime());
            data.setFocusTime(minutes);
            RepositoryFactory.getInstance().getFocusTimeDataRepository().save(data);
        }
        // Total focus equals the partial minutes plus the completed tomatoes times the Thing's
        // mind time; e.g. 15 + 2 × 25 = 65.
        mFocusTime = minutes + mFocusTomatos * mThing.getMindTime();

        if (mThing.getIsFinish()) {
            mDoneTodo = 1;
        }

        // mThing is cleared before reload, so the reloaded work length comes from the stored
        // preference.
        setState(STATE_WAIT);
        mTimes = 0;
        mThing = null;
        reload();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    private void incrementTimes() {
        mTimes++;
    }

    public int getScene() {
        boolean isNoRest = (boolean) SPUtils.getObject("key_pomodoro_no_rest_on", DEFAULT_NO_REST);
        if (isNoRest) {
            return SCENE_WORK;
        }
        // Doubled because mTimes counts both work and rest scenes. With frequency 4 this is 8:
        // rests at mTimes 1, 3 and 5 are short, and at 7, (7+1) % 8 == 0 gives the long break.
        int longRestFrequency = (int) SPUtils.getObject("key_long_rest_frequency", DEFAULT_LONG_BREAK_FREQUENCY) * 2;
        if (mTimes % 2 == 0) {
            return SCENE_WORK;
        } else {
            if ((mTimes + 1) % longRestFrequency == 0) {
                return SCENE_LONG_BREAK;
            }
            return SCENE_SHORT_BREAK;
        }
    }

    public int getMinutesInTotal() {
        int minutes = 0;
        switch (getScene()) {
            case SCENE_WORK:
                // A work scene uses the attached Thing's mind time, falling back to the stored
                // work length when none is attached.
                minutes = mThing != null ? mThing.getMindTime() : (int) SPUtils.getObject("key_pomodoro_work_length", DEFAULT_WORK_LENGTH);
                break;
            case SCENE_SHORT_BREAK:
                minutes = (int) SPUtils.getObject("key_pomodoro_rest_length", DEFAULT_SHORT_BREAK);
                break;
            case SCENE_LONG_BREAK:
                minutes = (int) SPUtils.getObject("key_pomodoro_rest_break_length", DEFAULT_LONG_BREAK);
                break;
        }
        return minutes;
    }

    public long getMillisInTotal() {
        return mMillisInTotal;
    }

    public void setMillisUntilFinished(long millis) {
        mMillisUntilFinished = millis;
    }

    public long getMillisUntilFinished() {
        // While running, this is computed live and goes negative once the deadline has passed,
        // until reload calls finish.
        return mState == STATE_RUNNING ? mStopTimeInFuture - SystemClock.elapsedRealtime() : mMillisUntilFinished;
    }

}
