/*
 * Helpers for sizes, screen metrics, display strings and small app actions. Size and metric
 * methods read the given context's resources. Level text reads the application context from
 * TomatoApplication. Repeat text is passed through to DateUtil.
 */
package com.zenronex.tomato.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;

/**
 * 界面相关的工具方法
 */
public class ViewUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 10 dp at density 2.75 is 27.5, giving 28; -10 dp gives -28.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
        // found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 优先级 0-3 的文字，顺序同 EditActivity 的优先级列表
     */
    public static String getLevelStr(int level) {
        Context context = TomatoApplication.getContext();
        switch (level) {
            case Constants.LEVEL_1:
                return context.getString(R.string.level1);
            case Constants.LEVEL_2:
                return context.getString(R.string.level2);
            case Constants.LEVEL_3:
                return context.getString(R.string.level3);
            // Any value not matched above gives the no-level text.
            default:
                return context.getString(R.string.no_level);
        }
    }

    public static String getRepeatStr(int repeat, String weekDay, String monthExpire) {
        return DateUtil.getRepeatStr(repeat, weekDay, monthExpire);
    }

    /**
     * 清单颜色的圆形色块
     */
    public static Drawable getColorDrawable(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // parseColor throws IllegalArgumentException for text it cannot read, such as a colour
        // without the leading #.
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the package cannot be found.
            return "";
        }
    }

    /**
     * 打开应用市场的本应用页面
     */
    public static void goToAppStore(Context context) {
        // market: links are handled by installed store apps; when there is none, the exception is
        // caught and nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
