/*
 * Vertical wheel whose drawing, dragging and animations all read or move mScrollY. A row counts as
 * selected when mScrollY equals its index times mItemHeight. Dragging moves the value directly.
 * Releasing hands it to scrollToItem, whose animator snaps to a row and, unless cancelled, calls
 * onSettled to update mCurrentPosition and notify the listener. Programmatic changes set
 * mCurrentPosition first, so the settle that follows on the same row reports nothing. One snap
 * animator runs at a time.
 */
package com.zenronex.tomato.view.datepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列文字，手指松开后停在最近的一项，居中的一项就是选中项。
 * 只有手势滚动停下并换了项才回调 OnWheelChangeListener；setCurrentPosition 不回调。
 */
public class WheelPicker<T> extends View {
    /** 选中项上下各显示的项数 */
    private static final int HALF_VISIBLE = 2;

    /**
     * 数字滚轮（ScrollPicker）的上下限，构造后即可用，ScrollPicker 按它们生成 mMin..mMax 的列表
     */
    public int mMin = 1, mMax = 120;

    private List<T> mDataList = new ArrayList<>();
    private Format mDataFormat;
    private String mItemMaximumWidthText = "";
    private int mCurrentPosition;
    /** 已滚过的距离，等于 位置 × 行高 时正好停在该项 */
    private float mScrollY;
    private int mItemHeight;
    private int mMaxTextWidth;
    /**
     * Finger y from the previous touch event; each move scrolls by the difference.
     */
    private float mLastY;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private VelocityTracker mVelocityTracker;
    /**
     * The running snap animation, or null; it is cleared in its own end callback.
     */
    private ValueAnimator mAnimator;
    private OnWheelChangeListener<T> mOnWheelChangeListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(toPx(TypedValue.COMPLEX_UNIT_SP, 16));
        mTextPaint.setColor(0xFF999999);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(toPx(TypedValue.COMPLEX_UNIT_SP, 20));
        mSelectedPaint.setColor(0xFFF1316C);
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(toPx(TypedValue.COMPLEX_UNIT_DIP, 1));
        // 行高按选中项的字高加上下留白算，布局前就能换算位置
        mItemHeight = (int) (mSelectedPaint.descent() - mSelectedPaint.ascent()
                + toPx(TypedValue.COMPLEX_UNIT_DIP, 16));
    }

    private float toPx(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    public void setItemMaximumWidthText(String text) {
        mItemMaximumWidthText = text;
        requestLayout();
    }

    /**
     * Re-runs setDataList so widths are measured again with the new format.
     */
    public void setDataFormat(Format format) {
        mDataFormat = format;
        setDataList(mDataList);
    }

    /**
     * Keeps the given list itself and measures the widest item with the larger selected paint for
     * onMeasure. It then re-clamps the current position without animation, so a shorter list moves
     * the selection to its last item.
     */
    public void setDataList(List<T> dataList) {
        mDataList = dataList;
        mMaxTextWidth = 0;
        for (T item : dataList) {
            mMaxTextWidth = Math.max(mMaxTextWidth, (int) mSelectedPaint.measureText(getText(item)));
        }
        setCurrentPosition(mCurrentPosition, false);
        requestLayout();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        setCurrentPosition(position, true);
    }

    /**
     * 超出列表的位置取最近的一端；还没布局时直接跳过去
     */
    public void setCurrentPosition(int position, boolean smooth) {
        position = clamp(position);
        // Set before any animation, so getCurrentPosition already returns the new value mid-scroll
        // and the closing onSettled sees no change.
        mCurrentPosition = position;
        if (smooth && getHeight() > 0) {
            scrollToItem(position * mItemHeight);
        } else {
            // Cancelling marks the running animator so its end callback skips onSettled.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mScrollY = position * mItemHeight;
            invalidate();
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        mOnWheelChangeListener = listener;
    }

    /**
     * With 12 items, 15 becomes 11 and -3 becomes 0.
     */
    private int clamp(int position) {
        return Math.max(0, Math.min(position, mDataList.size() - 1));
    }

    private String getText(T item) {
        return mDataFormat != null ? mDataFormat.format(item) : String.valueOf(item);
    }

    /**
     * Width is the widest item text, or the sample text if that is wider, plus 32dp and padding.
     * Height is five rows, two on each side of the selection, plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(mMaxTextWidth, (int) mSelectedPaint.measureText(mItemMaximumWidthText))
                + (int) toPx(TypedValue.COMPLEX_UNIT_DIP, 32) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * (HALF_VISIBLE * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // With rows 50px high and mScrollY 125, center is round(2.5) = 3, and that row is drawn
        // 25px below centerY.
        int center = Math.round(mScrollY / mItemHeight);
        // One extra row is drawn past each visible edge so rows sliding in during a scroll are
        // already painted.
        for (int i = center - HALF_VISIBLE - 1; i <= center + HALF_VISIBLE + 1; i++) {
            if (i < 0 || i >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight - mScrollY;
            Paint paint = mTextPaint;
            if (i == center) {
                paint = mSelectedPaint;
            } else {
                // 离中间越远越淡
                float distance = Math.abs(y - centerY) / mItemHeight;
                // Alpha falls linearly over three rows: one row away gives 170 and three rows away
                // gives 0. The shared paint's alpha is rewritten for every unselected row before
                // it is drawn.
                mTextPaint.setAlpha((int) (255 * Math.max(0f, 1f - distance / (HALF_VISIBLE + 1))));
            }
            // Subtracting half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(getText(mDataList.get(i)), centerX,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        // 选中区的上下两条线
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running snap, and its cancel flag keeps it from reporting a
                // selection.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float max = Math.max(0, mDataList.size() - 1) * mItemHeight;
                // Dragging up increases mScrollY, which is held between the first and last row.
                mScrollY = Math.max(0, Math.min(mScrollY + mLastY - event.getY(), max));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, and a fling adds 0.2 s of travel. Moving up at
                // 1000 px/s pushes the target 200px further, four rows at 50px, before rounding
                // and clamping to a row. CANCEL only snaps to the nearest row.
                mVelocityTracker.computeCurrentVelocity(1000);
                // 松手时按速度再滑一段（快速甩动），然后停在最近的一项
                float target = mScrollY;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    target -= mVelocityTracker.getYVelocity() * 0.2f;
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                scrollToItem(clamp(Math.round(target / mItemHeight)) * mItemHeight);
                break;
        }
        return true;
    }

    private void scrollToItem(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mScrollY, target);
        // Duration is 200ms plus half the distance, capped at 800ms. 300px takes 350ms, and 1200px
        // or more takes 800ms.
        animator.setDuration(Math.min(800, 200 + (long) Math.abs(target - mScrollY) / 2));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator still calls onAnimationEnd after a cancel, and this flag lets that
                // call skip onSettled.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field only if it still refers to this animator, leaving any newer one
                // in place.
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                if (!mCanceled) {
                    onSettled(clamp(Math.round(mScrollY / mItemHeight)));
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void onSettled(int position) {
        if (position == mCurrentPosition) {
            return;
        }
        mCurrentPosition = position;
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelSelected(mDataList.get(position), position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口时把还在进行的滚动直接停到终点
        if (mAnimator != null) {
            // end(), unlike cancel, jumps to the final value and runs the end callback without the
            // cancel flag, so onSettled can still notify the listener.
            mAnimator.end();
        }
    }

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }
}
