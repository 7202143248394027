/*
 * Checks the app lock in its two forms: a gesture pattern set on the lock page and a fingerprint
 * lock. The pattern test sets a pattern through PassWordSetActivity, then starts the app again and
 * draws on GestureVerifyActivity; the fingerprint test drives the device state through
 * Robolectric's shadow managers and brings an activity back from the background to see whether
 * VerificationFingerprintLockActivity is started. The static Constants.fromWX flag, read when
 * returning from the background, is reset before each test, and draw() turns point numbers into
 * touch gestures on the pattern pad.
 */
package com.zenronex.tomato.screens;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.GestureVerifyActivity;
import com.zenronex.tomato.activity.PassWordSetActivity;
import com.zenronex.tomato.activity.VerificationFingerprintLockActivity;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock set on the lock page (gesture pattern or fingerprint) guards the next start and each return. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    public void noWeChatRoundTrip() {
        // The flag is static and outlives a test; the fingerprint test sets it true, so each test
        // starts with it false.
        Constants.fromWX = false;
    }

    @Test
    public void patternSetOnTheLockPageLocksTheNextStartUntilItIsDrawnAgain() throws Exception {
        Activity main = AppDriver.launchToMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Tab 3 is the page holding the lock row; idle(0) lets the tab switch finish before the
        // row is clicked.
        AppDriver.idle(0);
        main.findViewById(R.id.rl_psd).performClick();
        Activity settings = AppDriver.start(shadowOf(main).getNextStartedActivity());
        assertTrue(settings instanceof PassWordSetActivity);
        TextView tip = settings.findViewById(R.id.tv_tip);
        View pad = settings.findViewById(R.id.gesture_lock_view);

        // Drawn twice alike, or it starts over; only then is the lock on.
        settings.findViewById(R.id.sc_gesture).performClick();
        AppDriver.idle(0);
        assertEquals("请绘制解锁图案", tip.getText().toString());
        // Pattern 0,1,2,4 is the top row and then the centre; the second try differs only in its
        // last point, which restarts the setup.
        draw(pad, 0, 1, 2, 4);
        assertEquals("请再次绘制解锁图案", tip.getText().toString());
        draw(pad, 0, 1, 2, 5);
        assertEquals("与上次绘制不一致，请重新绘制", tip.getText().toString());
        assertFalse((Boolean) SPUtils.getObject(Constants.SP_GESTURESTATUS, false));
        draw(pad, 0, 1, 2, 4);
        draw(pad, 0, 1, 2, 4);
        // The key is stored as the point numbers in drawing order, so 0,1,2,4 becomes "0124".
        assertEquals("0124", SPUtils.getObject(Constants.SP_GESTUREKEY, ""));
        assertTrue((Boolean) SPUtils.getObject(Constants.SP_GESTURESTATUS, false));
        assertEquals(View.GONE, pad.getVisibility());

        // The next start reaches the main screen, which puts the lock over itself.
        Activity splash = AppDriver.launch();
        // Idling 400 ms lets the splash screen start the main screen, which then starts the verify
        // screen itself.
        AppDriver.idle(400);
        Activity main2 = AppDriver.start(shadowOf(splash).getNextStartedActivity());
        Intent lock = shadowOf(main2).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), lock.getComponent().getClassName());
        Activity verify = AppDriver.start(lock);
        TextView verifyTip = verify.findViewById(R.id.tv_tip);
        View verifyPad = verify.findViewById(R.id.gesture_lock_view);

        // 0,4,8 is the diagonal; a wrong pattern marks its points, here the centre, in the wrong
        // state.
        draw(verifyPad, 0, 4, 8);
        assertEquals("图案错误，请重试", verifyTip.getText().toString());
        int[] states = ReflectionHelpers.getField(verifyPad, "mStates");
        assertEquals(Constants.POINT_STATE_WRONG, states[4]);
        assertFalse(verify.isFinishing());
        // Back does not dismiss the lock, so the app stays covered until the right pattern is
        // drawn.
        verify.onBackPressed();
        assertFalse(verify.isFinishing());
        // After a second the pad clears: every one of the nine point states returns to 0.
        AppDriver.idle(1000);
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(states));

        draw(verifyPad, 0, 1, 2, 4);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void fingerprintLockNeedsAReadyDeviceAndOpensOnlyForARecognisedFinger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadows let the test set hardware, lock screen and enrolled-finger state and drive
        // authentication results.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        ActivityController<PassWordSetActivity> settings = Robolectric.buildActivity(PassWordSetActivity.class).setup();
        CompoundButton fingerSwitch = settings.get().findViewById(R.id.sc_fingerprint);

        // Each missing piece keeps the switch off and says what is missing.
        fingerprints.setIsHardwareDetected(false);
        assertSwitchRefused(fingerSwitch, "该手机不支持指纹功能");
        fingerprints.setIsHardwareDetected(true);
        keyguard.setIsKeyguardSecure(false);
        assertSwitchRefused(fingerSwitch, "还未设置锁屏，请先设置锁屏并添加一个指纹");
        keyguard.setIsKeyguardSecure(true);
        fingerprints.setHasEnrolledFingerprints(false);
        assertSwitchRefused(fingerSwitch, "请在系统设置中添加一个指纹");
        fingerprints.setHasEnrolledFingerprints(true);
        fingerSwitch.performClick();
        assertTrue(fingerSwitch.isChecked());
        assertTrue((Boolean) SPUtils.getObject(Constants.SP_FINGERKEY, false));

        // Back from the background: no lock just after a WeChat/QQ round trip, a lock every other time.
        Constants.fromWX = true;
        // pause-stop-restart-resume acts out a return from the background; with the flag set no
        // lock is started and the flag is cleared, so the next return is locked.
        settings.pause().stop().restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Constants.fromWX);
        settings.pause().stop().restart().resume();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(VerificationFingerprintLockActivity.class.getName(), lock.getComponent().getClassName());

        Activity verify = AppDriver.start(lock);
        // A failed finger shows the retry tip and leaves the screen open; only a success finishes
        // it.
        fingerprints.authenticationFails();
        assertEquals("指纹验证失败，请重试", ((TextView) verify.findViewById(R.id.tv_tip)).getText().toString());
        verify.onBackPressed();
        assertFalse(verify.isFinishing());
        fingerprints.authenticationSucceeds();
        assertTrue(verify.isFinishing());
    }

    private static void assertSwitchRefused(CompoundButton fingerSwitch, String reason) {
        // One click per reason: the toast names it, and neither the switch nor the stored setting
        // turns on.
        fingerSwitch.performClick();
        assertEquals(reason, ShadowToast.getTextOfLatestToast());
        assertFalse(fingerSwitch.isChecked());
        assertFalse((Boolean) SPUtils.getObject(Constants.SP_FINGERKEY, false));
    }

    /** Drags a finger over the pad's points (0-8, row by row) and lifts it. */
    private static void draw(View pad, int... points) {
        // Every event shares one timestamp; only the order of down, moves and up matters to the
        // pad.
        long now = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int k = 0; k < points.length; k++) {
            // Point p is column p % 3 and row p / 3, touched at the cell centre: point 5 gives x =
            // width/3 * 2.5, y = height/3 * 1.5.
            x = pad.getWidth() / 3f * (points[k] % 3 + 0.5f);
            y = pad.getHeight() / 3f * (points[k] / 3 + 0.5f);
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift happens where the last point was touched; with no points it falls at (0, 0)
        // after no down.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
