/*
 * A 3x3 pattern pad. Points are numbered 0..8 row by row; the points the finger passes over are
 * marked POINT_STATE_SELECTED and joined by lines, and on lift the sequence goes to the listener
 * as a String of indexes, e.g. "0148". setWrong() paints the drawn points POINT_STATE_WRONG and
 * clears the pad a moment later.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格
 */
public class GestureLockView extends View {

    /**
     * One state per point, indexed 0..8; drawing and hit tests both read it.
     */
    private int[] mStates = new int[9];
    /**
     * Point indexes in the order they were reached. The lines and the reported pattern follow this
     * order.
     */
    private List<Integer> mSelected = new ArrayList<>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last finger position, used for hit tests and for the trailing line.
     */
    private float mTouchX, mTouchY;
    private boolean mTouching;
    private OnCompleteListener mOnCompleteListener;

    /**
     * Kept in a field so clear() can cancel a pending delayed clear.
     */
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line width in pixels, for the lines that join the points.
        mPaint.setStrokeWidth(6);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    /**
     * 显示错误状态，一秒后清空
     */
    public void setWrong() {
        // Only the points of the drawn pattern turn to the wrong state.
        for (int i : mSelected) {
            mStates[i] = Constants.POINT_STATE_WRONG;
        }
        invalidate();
        postDelayed(mClearRunnable, 1000);
    }

    public void clear() {
        // Cancels a pending clear from setWrong, so a new pattern started within that second is
        // not wiped.
        removeCallbacks(mClearRunnable);
        mSelected.clear();
        for (int i = 0; i < 9; i++) {
            mStates[i] = Constants.POINT_STATE_NORMAL;
        }
        invalidate();
    }

    private float centerX(int i) {
        // Column is i % 3 and row i / 3, each cell a third of the view. For example, point 5 on a
        // 300-pixel-wide view has x = 100 × 2.5 = 250.
        return getWidth() / 3f * (i % 3 + 0.5f);
    }

    private float centerY(int i) {
        return getHeight() / 3f * (i / 3 + 0.5f);
    }

    private int getColor(int state) {
        if (state == Constants.POINT_STATE_WRONG) {
            return ContextCompat.getColor(getContext(), R.color.color_ff3a31);
        } else if (state == Constants.POINT_STATE_SELECTED) {
            return ContextCompat.getColor(getContext(), Constants.THEMECOLOR);
        }
        return ContextCompat.getColor(getContext(), R.color.color_999);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is 15% of a cell: a 300 by 300 view gives 15 px, and selected or wrong points are
        // drawn 1.5 times larger, 22.5 px.
        float radius = Math.min(getWidth(), getHeight()) / 3f * 0.15f;
        // 连线
        for (int k = 0; k < mSelected.size(); k++) {
            int i = mSelected.get(k);
            // Each line takes the color of the point it starts from.
            mPaint.setColor(getColor(mStates[i]));
            if (k + 1 < mSelected.size()) {
                int j = mSelected.get(k + 1);
                canvas.drawLine(centerX(i), centerY(i), centerX(j), centerY(j), mPaint);
            } else if (mTouching) {
                // While the finger is down, the last point is joined to the finger.
                canvas.drawLine(centerX(i), centerY(i), mTouchX, mTouchY, mPaint);
            }
        }
        // 九个点，选中和错误时画大一些
        for (int i = 0; i < 9; i++) {
            mPaint.setColor(getColor(mStates[i]));
            float r = mStates[i] == Constants.POINT_STATE_NORMAL ? radius : radius * 1.5f;
            canvas.drawCircle(centerX(i), centerY(i), r, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the previous pattern, including one shown as wrong.
                clear();
                mTouching = true;
                selectPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                selectPoint();
                break;
            case MotionEvent.ACTION_UP:
                mTouching = false;
                invalidate();
                // A lift that reached no point reports nothing.
                if (!mSelected.isEmpty()) {
                    StringBuilder pattern = new StringBuilder();
                    for (int i : mSelected) {
                        pattern.append(i);
                    }
                    mOnCompleteListener.onComplete(pattern.toString());
                }
                break;
            default:
        }
        return true;
    }

    /**
     * 手指落在某个未选中的点上时选中它
     */
    private void selectPoint() {
        // A point is hit when the finger is inside a square around its center with half-side 35%
        // of a cell, e.g. 35 px on a 300 px view.
        float hit = Math.min(getWidth(), getHeight()) / 3f * 0.35f;
        for (int i = 0; i < 9; i++) {
            // Only normal points can be selected, so each point appears at most once per pattern
            // even when the finger passes over it again.
            if (mStates[i] == Constants.POINT_STATE_NORMAL
                    && Math.abs(mTouchX - centerX(i)) < hit && Math.abs(mTouchY - centerY(i)) < hit) {
                mStates[i] = Constants.POINT_STATE_SELECTED;
                mSelected.add(i);
            }
        }
        invalidate();
    }

    public interface OnCompleteListener {
        void onComplete(String pattern);
    }
}
