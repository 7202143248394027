/*
 * The gesture lock screen that GestureUtils opens over the app. A pattern equal to the one stored
 * under SP_GESTUREKEY closes it and shows the screen below; any other pattern is shown in the
 * wrong state. Back sends the whole app to the background instead of revealing it, and the
 * manifest's singleTask keeps a second lock from stacking on this one.
 */
package com.zenronex.tomato.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.view.GestureLockView;

/**
 * 手势密码解锁
 */

public class GestureVerifyActivity extends BaseActivity {

    private TextView mTvTip;
    private GestureLockView mGestureLockView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);

        mTvTip = findViewById(R.id.tv_tip);
        mGestureLockView = findViewById(R.id.gesture_lock_view);
        mGestureLockView.setOnCompleteListener(new GestureLockView.OnCompleteListener() {
            @Override
            public void onComplete(String pattern) {
                if (pattern.equals(SPUtils.getObject(Constants.SP_GESTUREKEY, ""))) {
                    finish();
                } else {
                    mTvTip.setText(R.string.gesture_wrong);
                    mGestureLockView.setWrong();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 返回键不能绕过锁屏，把应用退到后台
        moveTaskToBack(true);
    }
}
