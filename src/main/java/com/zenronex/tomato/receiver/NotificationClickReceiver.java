/*
 * Handles a broadcast by logging it and opening PomodoroActivity in a new task.
 */
package com.zenronex.tomato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenronex.tomato.activity.PomodoroActivity;

/**
 * Description: 通知栏点击跳转
 */

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("xx","-------------NotificationClickReceiver");
        // Nothing from the received intent is copied over; only the target activity is set.
        Intent startIntent = new Intent(context, PomodoroActivity.class);
        // 从非Activity的Context启动Activity需要新任务标志
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }
}
