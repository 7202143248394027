/*
 * FrameLayout that, while started, draws three phase-shifted white rings behind its children.
 * start creates one infinite, linear, 3-second animator whose updates store the fraction and
 * invalidate. onDraw turns that fraction into ring sizes and alphas. It treats a null animator as
 * stopped and draws nothing.
 */
package com.zenronex.tomato.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * 包在计时按钮外的波纹：运行时从中心不断向外扩散、渐淡的同心圆，画在子视图后面。
 * start/stop 可以重复调用。
 */
public class RippleWrapper extends FrameLayout {
    private static final int RIPPLE_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mFraction;

    public RippleWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this no rings appear.
        setWillNotDraw(false);
    }

    public void start() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator == null) {
            return;
        }
        mAnimator.cancel();
        // Clearing the animator is what makes onDraw stop painting, and the invalidate erases the
        // last frame.
        mAnimator = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // 几个圆错开相位，半径从一半长到最大，同时变透明
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each ring is a third of a cycle ahead of the one before. At fraction 0.8 the phases
            // are 0.8, 0.13 and 0.47, so the ring at 0.8 has alpha 18 and radius 0.9 of maxRadius.
            float f = (mFraction + (float) i / RIPPLE_COUNT) % 1f;
            mPaint.setColor(Color.argb((int) (90 * (1 - f)), 255, 255, 255));
            canvas.drawCircle(cx, cy, maxRadius * (0.5f + 0.5f * f), mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it no longer invalidates a view that has left the window.
        stop();
    }
}
