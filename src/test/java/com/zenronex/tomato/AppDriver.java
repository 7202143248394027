package com.zenronex.tomato;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: walks the app the way a user and the system would, from the launcher through the
 * first-start consent dialog, the permission request and the guide's dialogs to the main screen.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the launcher activity the manifest names, as the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Confirms the consent dialog, answers the permission request and follows the screens to MainActivity. */
    public static Activity launchToMain() throws ClassNotFoundException {
        return launchTo("MainActivity");
    }

    /**
     * Confirms the consent dialog, answers the permission request and follows the screens to the
     * one named, tapping through the dialogs of those before it (the guide's "开始使用", "知道了").
     */
    public static Activity launchTo(String screen) throws ClassNotFoundException {
        Activity activity = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.btn_sure).performClick();
        }
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(500, asked, granted);
        idle(400);
        while (!activity.getClass().getSimpleName().equals(screen)) {
            for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog != null && dialog.isShowing(); dialog = ShadowDialog.getLatestDialog()) {
                dialog.findViewById(R.id.btn_sure).performClick();
                idle(0);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
            }
            activity = start(next);
        }
        return activity;
    }

    /** Builds, starts and shows the activity an intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(0);
        return controller.get();
    }

    /** Runs the main looper, moving the clock on by the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the TextViews on screen under a view, one a line, indented by depth. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
