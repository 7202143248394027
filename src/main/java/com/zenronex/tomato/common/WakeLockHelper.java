/*
 * Holds one partial wake lock per helper, created on the first acquire and reused after that.
 */
package com.zenronex.tomato.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * 熄屏时保持CPU运行，计时不中断
 */
public class WakeLockHelper {
    private String mTag;
    private PowerManager.WakeLock mWakeLock;

    public WakeLockHelper(String tag) {
        mTag = tag;
    }

    public void acquire(Context context) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mTag);
            // 多次获取不叠加，一次释放即可
            mWakeLock.setReferenceCounted(false);
        }
        // No timeout is given, so the lock stays held until release.
        mWakeLock.acquire();
    }

    public void release() {
        // Calling release when the lock is not held does nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
