/*
 * Explains how to put the "today's to-dos" widget (TodayTaskAppWidget) on the home screen. The
 * button asks the launcher to pin it where the system allows that (API 26+ and a launcher that
 * supports it); elsewhere a toast points back to the steps in the text.
 */
package com.zenronex.tomato.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.appwidget.TodayTaskAppWidget;
import com.zenronex.tomato.common.ToastUtil;

/**
 * 桌面小部件说明
 */

public class WidgetActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);
        initToolBar();
        setTitle(R.string.widget);

        findViewById(R.id.btn_add_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetActivity.this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && appWidgetManager.isRequestPinAppWidgetSupported()) {
                    appWidgetManager.requestPinAppWidget(
                            new ComponentName(WidgetActivity.this, TodayTaskAppWidget.class), null, null);
                } else {
                    ToastUtil.showLongToast(WidgetActivity.this, getString(R.string.widget_not_support));
                }
            }
        });
    }
}
