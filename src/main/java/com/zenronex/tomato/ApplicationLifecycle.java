/*
 * Locks the app behind the gesture or fingerprint screen whenever either stored flag,
 * "SP_GESTURESTATUS" or "SP_fingerkey", is true. It does this when MainActivity is created, and
 * whenever any activity other than SplashActivity starts while no activity was started before. A
 * count of started-but-not-stopped activities tells these apart: zero means the app is coming back
 * to the foreground or is starting cold.
 */
package com.zenronex.tomato;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.activity.SplashActivity;
import com.zenronex.tomato.common.GestureUtils;
import com.zenronex.tomato.common.SPUtils;

public class ApplicationLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped. Zero means no
     * activity is currently visible.
     */
    private int mActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        boolean isOpenGestures = (boolean) SPUtils.getObject("SP_GESTURESTATUS", false);
        boolean isOpenFingerprint = (boolean) SPUtils.getObject("SP_fingerkey", false);
        if (isOpenGestures || isOpenFingerprint) {
            if (activity instanceof MainActivity) {
                GestureUtils.lockScreen(activity);
            }
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the increment, so only the first activity to become visible triggers the
        // lock. Switching between activities inside the app keeps the count above zero.
        if (mActivityCount == 0){
            boolean isOpenGestures = (boolean) SPUtils.getObject("SP_GESTURESTATUS", false);
            boolean isOpenFingerprint = (boolean) SPUtils.getObject("SP_fingerkey", false);
            if (isOpenGestures || isOpenFingerprint) {
                if (!(activity instanceof SplashActivity)){
                    GestureUtils.lockScreen(activity);
                }
            }
        }
        mActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {


    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When every started activity has stopped, this drops back to zero and arms the lock for
        // the next start.
        mActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
