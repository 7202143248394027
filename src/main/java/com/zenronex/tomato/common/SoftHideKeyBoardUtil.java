/*
 * Adds a global layout listener to the first child of the activity's content view. On each pass it
 * measures how far the visible window frame reaches below the content's top. When that changes, it
 * sets the child's height to the visible part if more than a quarter of the root view is covered,
 * and back to the saved height otherwise.
 */
package com.zenronex.tomato.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 透明状态栏下 adjustResize 不起作用：键盘弹出时把内容高度改成可见区域的高度，收起时还原
 */
public class SoftHideKeyBoardUtil {

    public static void assistActivity(Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        // Saved once so it can be restored later; this is the layout-param value, which may be
        // MATCH_PARENT rather than pixels.
        final int originalHeight = child.getLayoutParams().height;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mUsableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                child.getWindowVisibleDisplayFrame(rect);
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                // Example: a frame bottom of 1200 and content top of 80 give 1120 px usable.
                int usableHeight = rect.bottom - location[1];
                // Skips passes where nothing changed; the requestLayout below causes another pass,
                // which stops here.
                if (usableHeight == mUsableHeightPrevious) {
                    return;
                }
                mUsableHeightPrevious = usableHeight;
                int fullHeight = child.getRootView().getHeight();
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // 被遮住超过四分之一，认为键盘弹出
                if (fullHeight - rect.bottom > fullHeight / 4) {
                    lp.height = usableHeight;
                } else {
                    lp.height = originalHeight;
                }
                child.requestLayout();
            }
        });
    }
}
