/*
 * Reports the soft keyboard opening and closing by watching the height of the decor view's visible
 * frame on each layout pass. The first pass only records a baseline. After that, a drop of more
 * than 200 px counts as a show and a rise of more than 200 px as a hide, and the baseline moves
 * only when one of them is reported.
 */
package com.zenronex.tomato.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起
 */
public class SoftKeyBoardListener {
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mVisibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                if (mVisibleHeight == 0) {
                    mVisibleHeight = height;
                    return;
                }
                // Example: going from 1800 to 1000 reports a show of 800 and makes 1000 the new
                // baseline; going back to 1800 then reports a hide of 800. Smaller changes are
                // ignored and leave the baseline as it is.
                if (mVisibleHeight - height > KEYBOARD_MIN_HEIGHT) {
                    listener.keyBoardShow(mVisibleHeight - height);
                    mVisibleHeight = height;
                } else if (height - mVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                    listener.keyBoardHide(height - mVisibleHeight);
                    mVisibleHeight = height;
                }
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
