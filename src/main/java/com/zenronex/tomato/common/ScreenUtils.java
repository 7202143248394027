/*
 * Screen measurements, mostly passed through to ViewUtils, plus the height of the on-screen
 * navigation bar.
 */
package com.zenronex.tomato.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return ViewUtils.getScreenWidth(context);
    }

    /**
     * 含状态栏、不含导航栏的高度
     */
    public static int getFullActivityHeight(Context context) {
        return ViewUtils.getScreenHeight(context);
    }

    public static int getStatusHeight(Context context) {
        return ViewUtils.getStatusBarHeight(context);
    }

    /**
     * 虚拟导航栏高度，没有则为0
     */
    public static int getVirtualBarHeigh(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics measures the whole display, while getMetrics leaves out system
        // decorations such as the navigation bar. Example: 2340 real minus 2208 usable gives 132
        // px, and max keeps the result from going below 0.
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
