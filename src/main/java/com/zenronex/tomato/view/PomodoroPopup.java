/*
 * Builds a full-screen pomodoro settings popup from one inflated layout, fills its switches and
 * music label from stored values, and passes every user choice to a single PomodoroPopupListener.
 * The background and background-music rows dismiss the popup first and then call the listener. The
 * two switches call the listener without dismissing. Two rows appear only when needed:
 * notification settings when the app's notifications are off, and battery-optimisation exemption
 * when the app is not exempt. The listener can be set any time after construction. Every callback
 * checks it for null, so events before then are dropped.
 */
package com.zenronex.tomato.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.SPUtils;

public class PomodoroPopup extends PopupWindow {

    private LinearLayout mLLContent;
    private SwitchCompat mSCScreenOn, mSCViberation;
    private RelativeLayout mRlBgMusic, mRlBg, mRlNotification, mRlIgnoreBattery;
    private TextView mTvMusicName;

    /**
     * Callbacks for the host. This class only reads the stored values, so saving a changed switch
     * state is up to the implementer.
     */
    public interface PomodoroPopupListener{
        void onBgClick();
        void onBgMusicClick();
        void onScreenOnChecked(boolean checked);
        void onViberationChecked(boolean checked);
    }

    private PomodoroPopupListener mPomodoroPopupListener;

    public void setPomodoroPopupListener(PomodoroPopupListener pomodoroPopupListener) {
        mPomodoroPopupListener = pomodoroPopupListener;
    }

    /**
     * The Activity also starts the battery-exemption screen, and that intent carries no
     * FLAG_ACTIVITY_NEW_TASK, so it relies on an activity context.
     */
    public PomodoroPopup(final Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_pomodoro, null, false);
        mLLContent = view.findViewById(R.id.ll_content);
        mSCScreenOn = view.findViewById(R.id.sc_screen_on);
        mSCViberation = view.findViewById(R.id.sc_vibration_reminder);
        mRlBgMusic = view.findViewById(R.id.rl_bg_music);
        mRlBg = view.findViewById(R.id.rl_bg);
        mTvMusicName = view.findViewById(R.id.tv_music_name);
        mRlNotification = view.findViewById(R.id.rl_notification);
        mRlIgnoreBattery = view.findViewById(R.id.rl_ignore_battery);
        setContentView(view);
        // MATCH_PARENT in both directions makes the popup cover the whole window, so taps on empty
        // space land on the popup's own views such as mLLContent.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // A fully transparent background drawable keeps the full-screen popup see-through while
        // still giving PopupWindow a background to handle outside touches with.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);

        // Checked only once, at construction. If the user turns notifications on while the popup
        // is open, the row stays visible until a new popup is built.
        boolean isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (isOpened){
            mRlNotification.setVisibility(View.GONE);
        }else{
            mRlNotification.setVisibility(View.VISIBLE);
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23. On older devices, and when the
        // app is already exempt, the row keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            if (!isIgnoring) {
                mRlIgnoreBattery.setVisibility(View.VISIBLE);
            }
        }

        // Stored values are read with defaults and cast directly, so each key must hold a
        // CharSequence or Boolean; any other stored type throws ClassCastException here.
        mTvMusicName.setText((CharSequence) SPUtils.getObject("key_pomodoro_music","海浪"));
        mSCScreenOn.setChecked((Boolean) SPUtils.getObject("key_pomodoro_screen_on",false));
        mSCViberation.setChecked((Boolean) SPUtils.getObject("key_pomodoro_done_vibrate_on",true));

        // Listeners are attached after the setChecked calls above, so restoring the stored states
        // fires neither onScreenOnChecked nor onViberationChecked.
        mSCScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mPomodoroPopupListener != null){
                    mPomodoroPopupListener.onScreenOnChecked(b);
                }
            }
        });

        mSCViberation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mPomodoroPopupListener != null){
                    mPomodoroPopupListener.onViberationChecked(b);
                }
            }
        });

        // Dismisses before the callback, so the popup is already closed when the host reacts.
        mRlBg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                if (mPomodoroPopupListener != null){
                    mPomodoroPopupListener.onBgClick();
                }
            }
        });

        mRlBgMusic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                if (mPomodoroPopupListener != null){
                    mPomodoroPopupListener.onBgMusicClick();
                }
            }
        });

        // Unlike the other rows, this one opens settings first, dismisses afterwards, and makes no
        // listener callback.
        mRlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toSetting(context);
                dismiss();
            }
        });

        mRlIgnoreBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        });

        // Child rows with their own click listeners consume their taps, so only taps elsewhere in
        // the container reach this and close the popup.
        mLLContent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Picks the notification-settings intent by API level. API 26+ passes the package via
     * Settings.EXTRA_APP_PACKAGE. API 21–25 uses the "app_package" and "app_uid" extras. Older
     * devices fall back to the app-details screen. For example, API 24 takes the second branch.
     */
    private void toSetting(Context context){
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
