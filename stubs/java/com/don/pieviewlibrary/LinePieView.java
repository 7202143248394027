/*
 * Stand-in for pieviewlibrary 2.x (com.don.pieviewlibrary.LinePieView): a small replacement
 * written from this project's callers. A ring of coloured parts, each with a short line out to
 * its "name count" label, and the total in the middle.
 */
package com.don.pieviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinePieView extends View {

    private int[] mNumbers;
    private String[] mNames;
    private int[] mColors;
    private int mSum;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public LinePieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.DKGRAY);
    }

    /** Keeps the old data when the arrays are empty. */
    public void setData(int[] numbers, String[] names, int[] colors) {
        if (numbers.length == 0) {
            return;
        }
        mNumbers = numbers;
        mNames = names;
        mColors = colors;
        mSum = 0;
        for (int n : numbers) {
            mSum += n;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNumbers == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ringWidth = 18 * density;
        // Room is left around the ring for the lines and labels.
        float radius = Math.min(getWidth() / 4f, cy - 30 * density);
        if (radius <= ringWidth) {
            return;
        }
        mArcPaint.setStrokeWidth(ringWidth);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mTextPaint.setTextSize(12 * density);
        float start = -90;
        for (int i = 0; i < mNumbers.length; i++) {
            float sweep = 360f * mNumbers[i] / mSum;
            mArcPaint.setColor(mColors[i]);
            canvas.drawArc(mOval, start, sweep, false, mArcPaint);
            // Line from the middle of the part outwards, then a short level run to the label.
            double angle = Math.toRadians(start + sweep / 2);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float r1 = radius + ringWidth / 2;
            float r2 = r1 + 14 * density;
            float x2 = cx + r2 * cos;
            float y2 = cy + r2 * sin;
            float x3 = x2 + (cos >= 0 ? 12 : -12) * density;
            mArcPaint.setStrokeWidth(density);
            canvas.drawLine(cx + r1 * cos, cy + r1 * sin, x2, y2, mArcPaint);
            canvas.drawLine(x2, y2, x3, y2, mArcPaint);
            mArcPaint.setStrokeWidth(ringWidth);
            String label = mNames[i] + " " + mNumbers[i];
            mTextPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(label, x3 + (cos >= 0 ? 2 : -2) * density, y2 + 4 * density, mTextPaint);
            start += sweep;
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * density);
        canvas.drawText(String.valueOf(mSum), cx, cy + 7 * density, mTextPaint);
    }
}
