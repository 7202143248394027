/*
 * Turns the app lock on and off. The gesture switch shows the pattern pad: the pattern is drawn
 * twice, and only when both match is it stored under SP_GESTUREKEY with SP_GESTURESTATUS true.
 * The fingerprint switch writes SP_fingerkey, and turns on only where
 * FingerprintUtils.supportFingerprint() returns "". ApplicationLifecycle and GestureUtils read
 * these keys to lock the app.
 */
package com.zenronex.tomato.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.FingerprintUtils;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.view.GestureLockView;

/**
 * 密码锁设置
 */

public class PassWordSetActivity extends BaseActivity {

    private SwitchCompat mScGesture;
    private SwitchCompat mScFingerprint;
    private TextView mTvTip;
    private GestureLockView mGestureLockView;
    /**
     * 第一次绘制的图案，第二次画得一样才保存
     */
    private String mFirstPattern;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word_set);
        initToolBar();
        setTitle(R.string.password_lock);

        mScGesture = findViewById(R.id.sc_gesture);
        mScFingerprint = findViewById(R.id.sc_fingerprint);
        mTvTip = findViewById(R.id.tv_tip);
        mGestureLockView = findViewById(R.id.gesture_lock_view);

        // 先设状态再加监听，避免把读到的值又写回去
        mScGesture.setChecked((boolean) SPUtils.getObject(Constants.SP_GESTURESTATUS, false));
        mScFingerprint.setChecked((boolean) SPUtils.getObject(Constants.SP_FINGERKEY, false));

        mScGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 打开时先画图案，确认后才真正开启
                    mFirstPattern = null;
                    mTvTip.setText(R.string.draw_gesture);
                    mTvTip.setVisibility(View.VISIBLE);
                    mGestureLockView.clear();
                    mGestureLockView.setVisibility(View.VISIBLE);
                } else {
                    SPUtils.putObject(Constants.SP_GESTURESTATUS, false);
                    mTvTip.setVisibility(View.GONE);
                    mGestureLockView.setVisibility(View.GONE);
                }
            }
        });
        mScFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String message = FingerprintUtils.supportFingerprint();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showLongToast(PassWordSetActivity.this, message);
                        // 再次回调时写入 false
                        buttonView.setChecked(false);
                        return;
                    }
                }
                SPUtils.putObject(Constants.SP_FINGERKEY, isChecked);
            }
        });
        mGestureLockView.setOnCompleteListener(new GestureLockView.OnCompleteListener() {
            @Override
            public void onComplete(String pattern) {
                if (mFirstPattern == null) {
                    mFirstPattern = pattern;
                    mTvTip.setText(R.string.draw_gesture_again);
                    mGestureLockView.clear();
                } else if (mFirstPattern.equals(pattern)) {
                    SPUtils.putObject(Constants.SP_GESTUREKEY, pattern);
                    SPUtils.putObject(Constants.SP_GESTURESTATUS, true);
                    ToastUtil.showLongToast(PassWordSetActivity.this, getString(R.string.gesture_set_success));
                    mTvTip.setVisibility(View.GONE);
                    mGestureLockView.setVisibility(View.GONE);
                } else {
                    mFirstPattern = null;
                    mTvTip.setText(R.string.gesture_not_match);
                    mGestureLockView.setWrong();
                }
            }
        });
    }
}
