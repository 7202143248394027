/*
 * Keeps a service in the foreground behind one fixed notification built in onCreate with a set
 * title, subtitle and text. On Android O and later it is built on a low-importance channel with
 * vibration and lights off. Older versions use a plain builder with a tap action. Each start
 * command calls startForeground with id 1 and the same notification, and START_STICKY lets the
 * system recreate the service after it is killed.
 */
package com.zenronex.tomato.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.zenronex.tomato.R;

public class NotificationService extends Service {

  private final String CHANNEL_ID = "TEST_SERVICE_ID";
  private final String CHANNEL_NAME = "渠道一";

  /**
   * Assigned in both branches of onCreate and reused by every onStartCommand.
   */
  Notification notification;
  Notification.Builder builder;

  private final String contentSub = "小标题";
  private final String contentTitle = "标题";
  private final String contentText = "测试前台服务";

  public NotificationService() {
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * RequiresApi limits onCreate to API 16 and up, where Notification.Builder.build() exists.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onCreate() {
    super.onCreate();
    //Android O  必须设置通知渠道
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
          CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

      channel.enableVibration(false);// 震动
      channel.enableLights(false);//闪光
      channel.setImportance(NotificationManager.IMPORTANCE_LOW);//静音
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      //前台服务显示这个channel
      notificationManager.createNotificationChannel(channel);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

      //初始化builder 关联channelId
      builder = new Notification.Builder(this, CHANNEL_ID);
      notification = builder.setSmallIcon(R.mipmap.ic_launcher)
          .setContentText(contentText)
          .setSubText(contentSub)
          .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
          .setContentTitle(contentTitle)
          .build();

    } else {
      // On older versions the tap action wraps a bare Intent with request code 1; the O branch
      // sets no tap action.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(this, 1, new Intent(), 0);
      notification = new Notification.Builder(getApplicationContext())
          .setContentInfo(contentSub)
          .setSubText(contentSub)
          .setContentTitle(contentTitle)
          .setContentText(contentText)
          .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
          .setSmallIcon(R.mipmap.ic_launcher)
          .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
          .setContentIntent(pendingIntent)
          .build();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // 调用startForeground 让service在前台
    startForeground(1, notification);
    return START_STICKY;
  }
}
