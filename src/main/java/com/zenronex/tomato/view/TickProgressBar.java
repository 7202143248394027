/*
 * Draws a ring of 60 tick marks. The first ticks, counted clockwise from the top, are white and
 * the rest are dimmed. The setters only store seconds and invalidate, and onDraw works out the lit
 * count on every frame.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 番茄钟的刻度圆环：从 12 点钟方向顺时针，剩余时间所占的刻度亮起，其余变暗，随时间逐格熄灭。
 * 进度和最大值都以秒计，文字由单独的 TextView 显示。
 */
public class TickProgressBar extends View {
    private static final int TICK_COUNT = 60;

    private long mMaxProgress;
    private long mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(long maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(long progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insets the ring by the stroke width so the round caps stay inside the view.
        float radius = Math.min(cx, cy) - mPaint.getStrokeWidth();
        // 进度可能先于最大值到达，也可能是负数，先限制在 [0, max]
        long progress = Math.max(0, Math.min(mProgress, mMaxProgress));
        // With max 1500 and progress 750 the count is round(30.0) = 30 lit ticks. A max of 0 or
        // less lights none.
        int lit = mMaxProgress > 0 ? Math.round(TICK_COUNT * progress / (float) mMaxProgress) : 0;
        for (int i = 0; i < TICK_COUNT; i++) {
            mPaint.setColor(i < lit ? Color.WHITE : 0x4DFFFFFF);
            canvas.save();
            // Tick i is rotated i × 6 degrees about the centre and runs inward from radius to 0.9
            // radius. save and restore keep the rotations from piling up.
            canvas.rotate(360f * i / TICK_COUNT, cx, cy);
            canvas.drawLine(cx, cy - radius, cx, cy - radius * 0.9f, mPaint);
            canvas.restore();
        }
    }
}
