/*
 * Decides from stored preferences which lock screen to open, if any. Fingerprint verification is
 * preferred over gesture verification, and a set WeChat-login flag skips locking for one call.
 */
package com.zenronex.tomato.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenronex.tomato.activity.GestureVerifyActivity;
import com.zenronex.tomato.activity.VerificationFingerprintLockActivity;

public class GestureUtils {
    public static void lockScreen(Activity activity) {
        //微信登录免锁屏
        if (!Constants.fromWX) {

            // Fingerprint is checked first, so it wins when both locks are enabled. The gesture
            // screen needs both a non-empty stored gesture and its status flag set to true.
            if ((Boolean) SPUtils.getObject("SP_fingerkey", false)) {
                Intent intent = new Intent();
                intent.setClass(activity, VerificationFingerprintLockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else if (!TextUtils.isEmpty((String) SPUtils.getObject("SP_GESTUREKEY", ""))
                    && (Boolean) SPUtils.getObject("SP_GESTURESTATUS", false)) {
                Intent intent = new Intent();
                intent.setClass(activity, GestureVerifyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } else {
            // Cleared here so that only one call after a WeChat login skips the lock.
            Constants.fromWX = false;
        }
    }
}
