/*
 * Holds constants shared across the app: priority levels, repeat modes, point display states, sort
 * orders, key name strings, a default color and a palette of background colors. Most members are
 * final, but THEMECOLOR, fromWX and fromPYQ are plain static fields, so any code can change them
 * and every reader sees the change.
 */
package com.zenronex.tomato.common;

import com.zenronex.tomato.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量类
 */

public class Constants {
    public static final String IS_BACKGROUND = "isbackground";
    /**
     * Not final, so this is shared mutable state. It starts as a color resource id, which is an
     * int and not a hex string like DEFAULT_COLOR.
     */
    public static int THEMECOLOR = R.color.red_tab;
    /**
     * Both flags start false, and nothing in this class sets or resets them.
     */
    public static boolean fromWX = false;
    public static boolean fromPYQ = false;

    public static final int NO_LEVEL = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    public static final int NO_REPEAT = 0;
    public static final int REPEAT_DAY = 1;
    public static final int REPEAT_WEEK = 2;
    public static final int REPEAT_MONTH = 3;

    public static final int POINT_STATE_NORMAL = 0; // 正常状态
    public static final int POINT_STATE_SELECTED = 1; // 选中
    public static final int POINT_STATE_WRONG = 2; // 错误状态

    public static final int ORDER_DATE = 0;
    public static final int ORDER_LEVEL = 1;

    public static final String SP_GESTUREKEY = "SP_GESTUREKEY";
    public static final String SP_FINGERKEY = "SP_fingerkey";
    public static final String SP_GESTURESTATUS = "SP_GESTURESTATUS";

    public static final String DEFAULT_COLOR = "#f1316c";

    /**
     * Builds a new list of 20 hex color strings on each call, so a caller can change the returned
     * list without affecting later calls. Index 0 is #aaaaaa.
     */
    public static List<String> getBgColors() {
        List<String> colorList = new ArrayList<>();
        colorList.add("#aaaaaa");
        colorList.add("#fec832");
        colorList.add("#6EF7E3");
        colorList.add("#6E99F7");
        colorList.add("#716EF7");
        colorList.add("#77A3E1");
        colorList.add("#F76E9C");
        colorList.add("#FFBB4B");
        colorList.add("#4DC7AE");
        colorList.add("#D58D5B");
        colorList.add("#F6746C");
        colorList.add("#BE7DD4");
        colorList.add("#8194A2");
        colorList.add("#FD9340");
        colorList.add("#F8756B");
        colorList.add("#FCCF22");
        colorList.add("#D6F76E");
        colorList.add("#f95653");
        colorList.add("#4448ee");
        colorList.add("#f77543");

        return colorList;
    }
}
