/*
 * Home screen widget provider that lists today's tasks, with the rows served by
 * TodayTaskRemoteViewsService. onUpdate builds the whole widget for each id: the remote adapter, a
 * title tap that opens SplashActivity, and a broadcast template for row taps. onReceive handles
 * refresh broadcasts and time changes by reloading the list and switching between the list and the
 * empty message. It handles row taps by opening PomodoroActivity or finishing the task. Here, the
 * static sTodayThings copy only decides that visibility, while the factory runs its own query for
 * the rows.
 */
package com.zenronex.tomato.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.PomodoroActivity;
import com.zenronex.tomato.activity.SplashActivity;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import java.util.List;

public class TodayTaskAppWidget extends AppWidgetProvider {
    /**
     * Reassigned from the repository before each visibility decision; null or empty shows
     * tv_no_data instead of the list.
     */
    public static List<Thing> sTodayThings;
    public static final String TODAY_TASK_UPDATE = "com.zenronex.tomato.UPDATE_TODAY_TASK";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call lets AppWidgetProvider route standard widget broadcasts, such as
        // updates, to onUpdate.
        super.onReceive(context, intent);
        if (intent.getAction().equals(TODAY_TASK_UPDATE) || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            sTodayThings = getTodayThings();
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName componentName = new ComponentName(context, TodayTaskAppWidget.class);
                //刷新列表
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.lv_today_task);
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_today_task);
                if(sTodayThings == null || sTodayThings.size() == 0) {
                    remoteViews.setViewVisibility(R.id.tv_no_data, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.lv_today_task, View.GONE);
                }else {
                    remoteViews.setViewVisibility(R.id.tv_no_data, View.GONE);
                    remoteViews.setViewVisibility(R.id.lv_today_task, View.VISIBLE);
                }
                //更新
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(intent.getAction().equals("action_item_click")) {
            Thing thing = intent.getParcelableExtra("thing");
            int number = intent.getIntExtra("number", 0);
            // number 0 comes from the play icon; any other value, such as 1 from the complete
            // area, finishes the task.
            if(number == 0) {
                Intent pomodoroIntent = new Intent(context, PomodoroActivity.class);
                pomodoroIntent.putExtra("thing",thing);
                // A receiver context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                pomodoroIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pomodoroIntent);
            }else {
                DateUtil.finishThing(thing);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName componentName = new ComponentName(context, TodayTaskAppWidget.class);
                //刷新列表
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.lv_today_task);
                sTodayThings = getTodayThings();
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_today_task);
                if(sTodayThings == null || sTodayThings.size() == 0) {
                    remoteViews.setViewVisibility(R.id.tv_no_data, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.lv_today_task, View.GONE);
                }else {
                    remoteViews.setViewVisibility(R.id.tv_no_data, View.GONE);
                    remoteViews.setViewVisibility(R.id.lv_today_task, View.VISIBLE);
                }
                //更新
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Queried once before the loop, so every widget id gets the same choice between the list
        // and the empty message.
        sTodayThings = getTodayThings();
        for(int appWidgetId:appWidgetIds){
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_today_task);
            Intent intent = new Intent(context, TodayTaskRemoteViewsService.class);
            // Binds the list view to the service, which the host asks for the factory that
            // produces the rows.
            rv.setRemoteAdapter(R.id.lv_today_task, intent);

            setOnClickPendingIntent(context,rv);
            setOnItemPlayPendingIntent(context,rv);
            //刷新列表
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_today_task);
            if(sTodayThings == null || sTodayThings.size() == 0) {
                rv.setViewVisibility(R.id.tv_no_data, View.VISIBLE);
                rv.setViewVisibility(R.id.lv_today_task, View.GONE);
            }else {
                rv.setViewVisibility(R.id.tv_no_data, View.GONE);
                rv.setViewVisibility(R.id.lv_today_task, View.VISIBLE);
            }
            // A full update replaces the widget's views, so the adapter and both click intents
            // must be set in the same RemoteViews.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    private void setOnClickPendingIntent(Context mContext,RemoteViews rv) {
        //Widget标题栏启动SplashActivity
        Intent intent = new Intent(mContext, SplashActivity.class);
        // Request code 0 and no flags; a tap on the title launches SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        rv.setOnClickPendingIntent(R.id.rl_title, pendingIntent);
    }

    private List<Thing> getTodayThings() {
        // The stored sort order, default 0, is unboxed from the preference object and passed to
        // the repository query.
        int order = (int) SPUtils.getObject("key_order", 0);
        return RepositoryFactory.getInstance().getThingRepository().queryTodayTask(order);
    }
    /**
     * 列表的PendingIntent模版，每一项点击事件通过fillInIntent设置
     */
    private void setOnItemPlayPendingIntent(Context mContext, RemoteViews rv) {
        // An explicit intent to this provider, so the tap broadcast comes back to onReceive with
        // action_item_click.
        Intent playBtnIntent = new Intent(mContext, TodayTaskAppWidget.class);
        playBtnIntent.setAction("action_item_click");
        // Collection rows cannot have their own pending intents; this template is merged with each
        // row's fill-in intent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, playBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.lv_today_task, pendingIntent);
    }
}
