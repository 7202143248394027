/*
 * Counts down a fixed span on the main thread, calling the listener about once a second and once
 * at the end, with pause and resume. run() sets a deadline on the elapsedRealtime clock from the
 * time left. Each tick works out the remaining time again from that deadline, so late handler
 * callbacks do not add up to drift. pause() keeps what is left, and resume() builds a new deadline
 * from it. The listener must be set before start, because tick and finish call it without a null
 * check.
 */
package com.zenronex.tomato.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的倒计时，每秒在主线程回调一次；剩余时间按 elapsedRealtime 的截止时间计算
 */
public class CountDownTimer {
    private static final long INTERVAL = 1000;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_DONE = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mMillisLeft;
    private long mStopTimeInFuture;
    /**
     * start moves IDLE to RUNNING, pause and resume switch between RUNNING and PAUSE, and finish
     * or cancel move to DONE; DONE is final, since start acts only from IDLE and resume only from
     * PAUSE.
     */
    private int mState = STATE_IDLE;
    private OnCountDownTickListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already posted when pause or cancel ran is also dropped here.
            if (mState != STATE_RUNNING) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mState = STATE_DONE;
                mListener.onCountDownFinish();
                return;
            }
            mListener.onCountDownTick(left);
            scheduleNext(left);
        }
    };

    public CountDownTimer(long millisInFuture) {
        mMillisLeft = millisInFuture;
    }

    public void setOnCountDownTickListener(OnCountDownTickListener listener) {
        mListener = listener;
    }

    public void start() {
        // Only the first start counts; later calls, and calls after cancel, do nothing.
        if (mState == STATE_IDLE) {
            run();
        }
    }

    public void pause() {
        if (mState != STATE_RUNNING) {
            return;
        }
        mState = STATE_PAUSE;
        mHandler.removeCallbacks(mTick);
        // Example: with a deadline at 25 000 ms and the clock at 10 600, 14 400 ms is kept for
        // resume.
        mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
    }

    public void resume() {
        if (mState == STATE_PAUSE) {
            run();
        }
    }

    /**
     * 停止，不再回调
     */
    public void cancel() {
        mState = STATE_DONE;
        mHandler.removeCallbacks(mTick);
    }

    public boolean isRunning() {
        return mState == STATE_RUNNING;
    }

    private void run() {
        mState = STATE_RUNNING;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        scheduleNext(mMillisLeft);
    }

    // 对齐到整秒，显示的秒数逐秒变化
    private void scheduleNext(long left) {
        // Example: with 14 400 ms left the delay is 400, so the next tick lands at 14 000 and the
        // shown second changes; exactly 14 000 left gives a full 1 000.
        long delay = left % INTERVAL;
        if (delay == 0) {
            delay = INTERVAL;
        }
        mHandler.postDelayed(mTick, delay);
    }

    public interface OnCountDownTickListener {
        void onCountDownTick(long millisUntilFinished);

        void onCountDownFinish();
    }
}
