/*
 * Checks the rows of the "my" page and the privacy and agreement pages they and the start-up
 * consent dialog open. Tests reach that page with myPage(), tap a row, then read the intent it
 * starts through Robolectric: a mail intent, a store intent, the clipboard, toasts, or the
 * activity opened. openPage() starts a web page's activity and reports its title with the address
 * its web view loaded, and tapLink() clicks a link inside the consent wording. The upgrade check
 * starts Bugly's upgrade module by hand, as it does not start in the test process.
 */
package com.zenronex.tomato.screens;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.BackUpActivity;
import com.zenronex.tomato.activity.FuturePlanAcitivty;
import com.zenronex.tomato.activity.PassWordSetActivity;
import com.zenronex.tomato.activity.PomodoroSettingActivity;
import com.zenronex.tomato.activity.PrivacyActivity;
import com.zenronex.tomato.activity.UserAgreenmentActivity;
import com.zenronex.tomato.activity.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" page's rows, and the privacy and agreement pages it and the consent dialog open. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    private static final String PRIVACY_URL = "http://privacy-docs.example/app/privacy2.jsp";
    private static final String AGREEMENT_URL = "http://privacy-docs.example/app/agreement.jsp";

    /**
     * The Robolectric application; the clipboard, toasts and the activity check all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void privacyAndAgreementOpenFromTheConsentDialogAndTheMyPage() throws Exception {
        // A fresh launch shows the consent dialog, whose wording holds the two links.
        Activity splash = AppDriver.launch();
        TextView consent = ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc1);
        tapLink(consent, "《用户协议》");
        // The expected value is the page title and the loaded address joined by a space, as
        // openPage() returns it.
        assertEquals("用户协议 " + AGREEMENT_URL, openPage(shadowOf(splash).getNextStartedActivity(), UserAgreenmentActivity.class));
        tapLink(consent, "《隐私政策》");
        assertEquals("隐私政策 " + PRIVACY_URL, openPage(shadowOf(splash).getNextStartedActivity(), PrivacyActivity.class));

        Activity main = myPage();
        main.findViewById(R.id.rl_agreement).performClick();
        assertEquals("用户协议 " + AGREEMENT_URL, openPage(shadowOf(main).getNextStartedActivity(), UserAgreenmentActivity.class));
        main.findViewById(R.id.rl_privacy).performClick();
        assertEquals("隐私政策 " + PRIVACY_URL, openPage(shadowOf(main).getNextStartedActivity(), PrivacyActivity.class));
    }

    @Test
    public void myPageRowsMailRateCheckCopyAndOpenTheirScreens() throws Exception {
        Activity main = myPage();

        main.findViewById(R.id.rl_feed_back).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@tomato.example", mail.getDataString());
        assertEquals("番茄清单意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.rl_comment).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenronex.tomato", store.getDataString());

        // With no mail app or store installed, feedback says so and rating does nothing.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.rl_feed_back).performClick();
        assertEquals("手机尚未安装邮件客户端", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.rl_comment).performClick();
        // Checking is turned off again so the screens started below open.
        shadowOf(app).checkActivities(false);

        main.findViewById(R.id.rl_qq).performClick();
        assertEquals("123456789", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ群号已经复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Bugly names the process from /proc/<pid>/cmdline, which the test JVM lacks, so its upgrade
        // module skips the start it makes in the app's main process; start it as it would there.
        Beta.initProcessName = String.valueOf(Process.myPid());
        Beta.getInstance().init(app, false, new BuglyStrategy());
        AppDriver.idle(1000);
        // Counting before and after the click shows the check shows at least one toast of its own.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.rl_verion_check).performClick();
        AppDriver.idle(1000);
        // A manual, not silent, check answers with Bugly's toasts (which one depends on its server).
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast(), Arrays.asList(Beta.strToastCheckingUpgrade,
                Beta.strToastYourAreTheLatestVersion, Beta.strToastCheckUpgradeError).contains(ShadowToast.getTextOfLatestToast()));

        // The two arrays are paired by index: each row must open the screen at the same position.
        int[] rows = {R.id.rl_backup, R.id.rl_future_plan, R.id.rl_psd, R.id.rl_widget, R.id.rl_pomodoro_setting};
        Class<?>[] screens = {BackUpActivity.class, FuturePlanAcitivty.class, PassWordSetActivity.class,
                WidgetActivity.class, PomodoroSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Activity screen = AppDriver.start(shadowOf(main).getNextStartedActivity());
            assertEquals(screens[i], screen.getClass());
        }
    }

    private Activity myPage() throws Exception {
        Activity main = AppDriver.launchToMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        AppDriver.idle(0);
        return main;
    }

    /** Taps the link with this text in the consent dialog's wording. */
    private static void tapLink(TextView text, String link) {
        Spanned spanned = (Spanned) text.getText();
        // The link text must appear in the wording with a ClickableSpan over it, or taking element
        // [0] fails.
        int start = spanned.toString().indexOf(link);
        spanned.getSpans(start, start + link.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** Starts the page the intent names and gives its title and the address its web view loads. */
    private static String openPage(Intent intent, Class<?> page) throws Exception {
        // The intent must name the expected page before it is started.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity activity = AppDriver.start(intent);
        WebView web = activity.findViewById(R.id.webview);
        return activity.getTitle() + " " + shadowOf(web).getLastLoadedUrl();
    }
}
