/*
 * Robolectric tests of the first-start flow, driven through AppDriver. They cover a full run to
 * the main screen followed by a second start, a denied permission routed through the system
 * settings page, and the guide's two exits. Between starts within one test, the persisted welcome
 * flag read through SPUtils and the seeded repositories carry over.
 */
package com.zenronex.tomato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zenronex.tomato.activity.GuideActivity;
import com.zenronex.tomato.activity.MainActivity;
import com.zenronex.tomato.activity.SplashActivity;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.view.WelcomeDescDialog;
import com.zenronex.tomato.view.WelcomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fresh install starts through the consent dialog, seeds its data and reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void freshInstallReachesMainWithSeededListsAndLaterStartsSkipTheGuide() throws Exception {
        Activity main = AppDriver.launchToMain();

        assertTrue(main instanceof MainActivity);
        // Reaching the main screen leaves the welcome flag stored as true.
        assertTrue((Boolean) SPUtils.getObject("key_is_show_welcome", false));
        List<String> names = new ArrayList<>();
        for (Sort sort : RepositoryFactory.getInstance().getSortRepository().queryAll()) {
            // Each sort is recorded as id:name so a failing check prints the whole list.
            names.add(sort.getId() + ":" + sort.getSortname());
        }
        assertTrue(names.toString(), names.contains("-1:收集箱"));
        assertEquals(3, names.size());
        // Seeding yields three sorts, one of them with id -1, and six things.
        assertEquals(6, RepositoryFactory.getInstance().getThingRepository().queryAll().size());
        // The main screen shows the first hint text among its visible TextViews.
        assertTrue(AppDriver.describe(main.findViewById(android.R.id.content)).contains("1.点击下方加号新建任务"));

        // The next start asks nothing and goes straight to the main screen, seeding nothing twice.
        ShadowDialog.reset();
        // The second launch sees the stored flag and data from the first run.
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        assertNull(ShadowDialog.getLatestDialog());
        AppDriver.idle(400);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6, RepositoryFactory.getInstance().getThingRepository().queryAll().size());
    }

    @Test
    public void aDeniedPermissionLeadsToTheSettingsPageBeforeTheAppGoesOn() throws Exception {
        // Here the permission answer is given by hand rather than through launchTo, so it can be a
        // denial.
        Activity splash = AppDriver.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Clears the activities started so far so the checks below see only what follows the
        // answer.
        shadowOf(splash).clearNextStartedActivities();
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(500, asked, denied);
        AppDriver.idle(400);
        // A denial starts nothing and shows an alert with the permission_tips message instead.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.permission_tips), shadowOf(tips).getMessage().toString());

        // Its positive button opens this app's details page in system settings.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Permissions are granted before the settings result comes back. The result code is
        // RESULT_CANCELED, and the test still expects the app to go on to GuideActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppDriver.idle(400);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuideWelcomesAndOnlyItsCancelLeavesTheNextStartToTheGuide() throws Exception {
        // launchTo stops as soon as GuideActivity is current, so the guide's welcome dialog is
        // left untapped.
        Activity guide = AppDriver.launchTo("GuideActivity");
        shadowOf(guide).clearNextStartedActivities();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog && welcome.isShowing());
        // Cancel finishes the guide without opening another screen and leaves the welcome flag
        // false.
        welcome.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(0);
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse((Boolean) SPUtils.getObject("key_is_show_welcome", false));

        // The next start shows the guide again; "开始使用" shows the description, and closing it opens the main screen.
        Activity splash = AppDriver.launch();
        // The splash screen is given 400ms before its next screen is read and started by hand.
        AppDriver.idle(400);
        guide = AppDriver.start(shadowOf(splash).getNextStartedActivity());
        assertTrue(guide instanceof GuideActivity);
        // Confirming the welcome dialog opens the description dialog while the guide stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        AppDriver.idle(0);
        Dialog desc = ShadowDialog.getLatestDialog();
        assertTrue(desc instanceof WelcomeDescDialog && desc.isShowing());
        assertFalse(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Dismissing the description with back sets the flag, starts MainActivity and finishes the
        // guide.
        desc.onBackPressed();
        AppDriver.idle(0);
        assertTrue((Boolean) SPUtils.getObject("key_is_show_welcome", false));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
