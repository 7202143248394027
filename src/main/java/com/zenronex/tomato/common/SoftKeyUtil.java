/*
 * Shows and hides the soft keyboard through InputMethodManager. doMoveLayout slides a root view up
 * by translationY while the keyboard covers part of the window, and resets it when the keyboard
 * closes. A layout listener recomputes the shift on each layout pass.
 */
package com.zenronex.tomato.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示、隐藏，以及键盘弹出时上移布局
 */
public class SoftKeyUtil {
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    /**
     * 弹出软键盘；界面刚创建时输入框还未就绪，稍后再弹
     */
    public static void show(final Activity activity, final View view) {
        // Waits 200 ms before asking the input method to show.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public static void hide(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's token is used so the keyboard can still be
            // closed for this window.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 键盘弹出时上移 root（调用方的 moveView 都为 null），使 scrollToView 的底部（加 offset）露在键盘上方；
     * 键盘收起时复位。scrollToView 须是 root 本身或在其中
     */
    public static void doMoveLayout(final View root, final View scrollToView, final View moveView, final int offset) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // The covered height is the part of the root view below the visible frame's
                // bottom.
                int keyboardHeight = root.getRootView().getHeight() - rect.bottom;
                if (keyboardHeight > KEYBOARD_MIN_HEIGHT) {
                    int[] location = new int[2];
                    scrollToView.getLocationOnScreen(location);
                    // 去掉已有的位移，按原位置计算
                    int bottom = location[1] - (int) root.getTranslationY() + scrollToView.getHeight() + offset;
                    // Example: a frame bottom of 1200 and a target bottom plus offset of 1350 give
                    // -150, lifting root by 150; min with 0 keeps root from ever moving down.
                    root.setTranslationY(Math.min(0, rect.bottom - bottom));
                } else {
                    // Resets the shift when 200 px or less is covered.
                    root.setTranslationY(0);
                }
            }
        });
    }
}
