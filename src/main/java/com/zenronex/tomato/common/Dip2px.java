/*
 * Shortcuts to ViewUtils.dip2px; the one-argument form uses the application context from
 * TomatoApplication.
 */
package com.zenronex.tomato.common;

import android.content.Context;

import com.zenronex.tomato.TomatoApplication;

public class Dip2px {

    public static int dip2px(float dp) {
        return ViewUtils.dip2px(TomatoApplication.getContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return ViewUtils.dip2px(context, dp);
    }
}
