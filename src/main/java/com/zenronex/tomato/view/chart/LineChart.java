/*
 * setData copies the points and invalidates. onDraw reserves two text heights above and below the
 * plot for value and axis labels, then draws the baseline. It scales each point against the
 * largest value, joins the points with one reused path, and then adds dots and labels.
 */
package com.zenronex.tomato.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单折线图：各点在横向均分，纵向按最大值缩放，点上写数值，点下的横轴写文字。
 */
public class LineChart extends View {
    private final List<LineChartData> mData = new ArrayList<>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint();
    private final Path mPath = new Path();

    public LineChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(2));
        mLinePaint.setColor(0xFFF1316C);
        mDotPaint.setColor(0xFFF1316C);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xFF666666);
        mAxisPaint.setColor(0xFFDDDDDD);
        mAxisPaint.setStrokeWidth(dp(1));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 调用方会清空并重填同一个列表，所以这里复制一份
     */
    public void setData(List<LineChartData> data) {
        mData.clear();
        mData.addAll(data);
        invalidate();
    }

    /**
     * Width follows the standard default. For height, resolveSize keeps an exact spec as it is,
     * caps 200dp at an AT_MOST limit, and uses 200dp when unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度没给定时默认 200dp
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(200), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight = mTextPaint.getTextSize();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight * 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 2;
        canvas.drawLine(left, bottom, right, bottom, mAxisPaint);
        int n = mData.size();
        if (n == 0) {
            return;
        }
        // max starts at 0, so when no value is positive every point goes to the baseline.
        int max = 0;
        for (LineChartData data : mData) {
            max = Math.max(max, data.getPoint());
        }
        // Each point sits in the middle of an equal slot: a width of 400 with 4 points gives step
        // 100 and x at 50, 150, 250 and 350.
        float step = (right - left) / n;
        float[] xs = new float[n];
        float[] ys = new float[n];
        mPath.reset();
        // With top 40, bottom 240 and max 10, a point of 5 lands at y 140, and the largest point
        // lands at top.
        for (int i = 0; i < n; i++) {
            xs[i] = left + step * (i + 0.5f);
            // 全为 0 时画在底线上
            ys[i] = max == 0 ? bottom : bottom - (bottom - top) * mData.get(i).getPoint() / max;
            if (i == 0) {
                mPath.moveTo(xs[i], ys[i]);
            } else {
                mPath.lineTo(xs[i], ys[i]);
            }
        }
        // The line is drawn before the dots so the dots cover its joints.
        canvas.drawPath(mPath, mLinePaint);
        for (int i = 0; i < n; i++) {
            LineChartData data = mData.get(i);
            canvas.drawCircle(xs[i], ys[i], dp(3), mDotPaint);
            // The value sits 0.6 text heights above its dot, inside the band reserved at the top.
            // The label sits 1.5 text heights below the baseline, inside the band reserved at the
            // bottom.
            canvas.drawText(String.valueOf(data.getPoint()), xs[i], ys[i] - textHeight * 0.6f, mTextPaint);
            canvas.drawText(data.getItem(), xs[i], bottom + textHeight * 1.5f, mTextPaint);
        }
    }
}
