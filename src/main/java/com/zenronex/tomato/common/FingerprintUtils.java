/*
 * Checks step by step whether fingerprint unlock can be used, returning an empty string when it
 * can, or else the message for the first check that fails.
 */
package com.zenronex.tomato.common;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.zenronex.tomato.TomatoApplication;

public class FingerprintUtils {
    public static String supportFingerprint() {
        // FingerprintManager exists only from API 23 (M), so older systems stop here before the
        // service is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "您的系统版本过低，不支持指纹功能";
        }
        KeyguardManager keyguardManager = TomatoApplication.getContext().getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = TomatoApplication.getContext().getSystemService(FingerprintManager.class);
        if (fingerprintManager == null) {
            return "该手机不支持指纹功能";
        }
        if (!fingerprintManager.isHardwareDetected()) {
            return "该手机不支持指纹功能";
        } else if (!keyguardManager.isKeyguardSecure()) {
            return "还未设置锁屏，请先设置锁屏并添加一个指纹";
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return "请在系统设置中添加一个指纹";
        }
        return "";
    }
}
