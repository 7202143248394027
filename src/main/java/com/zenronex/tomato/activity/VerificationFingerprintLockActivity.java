/*
 * The fingerprint lock screen that GestureUtils opens when SP_fingerkey is on. Each time it comes
 * to the front it asks FingerprintManager to authenticate; success closes it, a failed or refused
 * reading is shown in the tip. The request is cancelled in onPause. Back sends the app to the
 * background, and the manifest's singleTask keeps locks from stacking.
 */
package com.zenronex.tomato.activity;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;

/**
 * 指纹解锁
 */

public class VerificationFingerprintLockActivity extends BaseActivity {

    private TextView mTvTip;
    private CancellationSignal mCancellationSignal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_fingerprint_lock);
        mTvTip = findViewById(R.id.tv_tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 指纹接口从 6.0 开始才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            authenticate();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void authenticate() {
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        mCancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                mTvTip.setText(R.string.fingerprint_failed);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                mTvTip.setText(errString);
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键不能绕过锁屏，把应用退到后台
        moveTaskToBack(true);
    }
}
