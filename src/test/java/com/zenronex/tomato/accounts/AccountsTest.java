/*
 * Drives the app's account features end to end under Robolectric against a local StubServer
 * process that startServer launches once for the class and stopServer ends. Each test brings the
 * app to its main screen through AppDriver, hands in login answers the way the WeChat and QQ SDKs
 * would deliver them, then clicks through the account, log-off and backup screens and checks
 * toasts, texts and the user held by UserPersistant. Server replies arrive asynchronously, so
 * every wait goes through await, which pumps the main looper until a condition holds. The server
 * process is the only state shared across tests; the server-down test stops it and starts a new
 * one before it ends.
 */
package com.zenronex.tomato.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.AccountManageActivity;
import com.zenronex.tomato.activity.AccountOffActivity;
import com.zenronex.tomato.activity.BackUpActivity;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.db.repository.ThingRepository;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.model.User;
import com.zenronex.tomato.view.LoginDialog;
import com.zenronex.tomato.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat and QQ login, the account page, log-out, account deletion, backup and
 * restore, against the stand-in server (stubs/server) this class starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The one StubServer process shared by every test in the class;
     * serverDownEndsInTheFailurePaths replaces it with a new process when it restarts the server.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Output goes to a file rather than a pipe, so the readiness loop can reread everything
        // written so far on each poll.
        File log = File.createTempFile("stub-server", ".log");
        log.deleteOnExit();
        // Runs the server source file with the launcher of the JVM running the tests, found under
        // java.home; the path is relative, so the working directory must be the one that holds
        // stubs/.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Stopped with this JVM even if it ends before @AfterClass.
        final Process started = server;
        // Each startServer call adds its own hook, so a server started again after the server-down
        // test is covered too.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Startup gets 60 seconds; with a 100 ms pause per round that is about 600 reads of the
        // log at most.
        long end = System.currentTimeMillis() + 60000;
        String out = "";
        while (!out.contains("StubServer ready")) {
            // A server that has already exited fails at once instead of waiting out the deadline,
            // and the exception carries the log read so far.
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                server.destroy();
                throw new IllegalStateException("StubServer did not start:\n" + out);
            }
            Thread.sleep(100);
            out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor blocks until the process has exited, so requests made right after stopServer
        // find no server.
        server.destroy();
        server.waitFor();
    }

    /** WeChat's answer logs the user in, the "my" page and the account page show it, log-out clears it. */
    @Test
    public void weChatLoginShowsTheUserAndTheAccountPageLogsOut() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppDriver.launchToMain();
        View my = showMyPage(main);
        // Before any login the header row shows the log-in prompt.
        assertEquals("点击登录", text(my, R.id.tv_head));

        // The checks below show the account that comes back: an openId starting with "wx_", with
        // nickname and avatar built from that openId.
        User user = weChatLogin("code-login");
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertTrue(user.getOpenId().startsWith("wx_"));
        // The nickname ends with the six characters after "wx_": substring(3, 9) of "wx_abcdef12"
        // is "abcdef".
        assertEquals("微信用户" + user.getOpenId().substring(3, 9), user.getNickname());
        assertEquals("https://api.weixin.qq.com/headimg/" + user.getOpenId() + ".png", user.getAvatar());
        assertEquals(user.getNickname(), text(my, R.id.tv_head));
        // The shown ID is the account id plus 100000, so id 7 appears as "ID:100007".
        assertEquals("ID:" + (user.getId() + 100000), text(my, R.id.tv_userid));

        // Logged in, the same row opens the account page; log-out asks first, then clears the user everywhere.
        my.findViewById(R.id.rl_login).performClick();
        // AppDriver.start turns the intent the click queued into a running activity, so the
        // account page's own views can be read.
        Activity account = AppDriver.start(shadowOf(main).getNextStartedActivity());
        assertTrue(account instanceof AccountManageActivity);
        assertEquals(user.getNickname(), text(account.getWindow().getDecorView(), R.id.tv_nickname));
        // The tv_backup_time view holds the same offset ID, without the "ID:" prefix.
        assertEquals(String.valueOf(user.getId() + 100000), text(account.getWindow().getDecorView(), R.id.tv_backup_time));
        account.findViewById(R.id.rl_login_out).performClick();
        // confirm taps the positive button of the confirmation AlertDialog; nothing is cleared
        // before that tap.
        confirm();
        assertTrue(account.isFinishing());
        assertNull(UserPersistant.getInstance().getUser());
        assertEquals("点击登录", text(my, R.id.tv_head));
        assertEquals(View.GONE, my.findViewById(R.id.tv_userid).getVisibility());
        // Dropping the in-memory instance forces the next getUser to read the persisted store, so
        // the check proves log-out cleared that as well.
        resetUser();
        assertNull("log-out must clear the stored user too", UserPersistant.getInstance().getUser());
    }

    /** The login dialog's QQ icon logs in; the user survives a restart. */
    @Test
    public void qqLoginFromTheLoginDialogSurvivesARestart() throws Exception {
        // Registering a package named com.tencent.mobileqq with the shadow package manager makes
        // it appear installed to the app.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppCompatActivity main = (AppCompatActivity) AppDriver.launchToMain();
        View my = showMyPage(main);

        my.findViewById(R.id.rl_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        login.findViewById(R.id.iv_qq).performClick();
        // The click closes the login dialog and shows a loading dialog; its closing marks the end
        // of the login round trip.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(login.isShowing());
        await("QQ login", () -> !loading.isShowing());
        User user = UserPersistant.getInstance().getUser();
        // The assertion message is the latest toast, so a failed login reports what the app
        // displayed.
        assertNotNull(ShadowToast.getTextOfLatestToast(), user);
        assertEquals(Tencent.LOCAL_OPENID, user.getOpenId());
        assertEquals(Tencent.LOCAL_NICKNAME, user.getNickname());
        assertEquals(Tencent.LOCAL_AVATAR, user.getAvatar());
        assertEquals(Tencent.LOCAL_NICKNAME, text(my, R.id.tv_head));

        // The SDK may answer through an activity result instead: MainActivity hands it on, and the
        // server finds the same account.
        UserPersistant.getInstance().setUser(null);
        // onActivityResult is protected in Activity, so it is reached by reflection and called on
        // MainActivity as the system would after the SDK's screen returns.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(main, Tencent.REQUEST_LOGIN, Activity.RESULT_OK, Tencent.loginResultData());
        await("QQ login result", () -> UserPersistant.getInstance().getUser() != null);
        // The same id shows the server matched the openId to the existing account instead of
        // creating another.
        assertEquals(user.getId(), UserPersistant.getInstance().getUser().getId());

        // A new process has no user in memory: it is read back from its store and shown.
        resetUser();
        User again = UserPersistant.getInstance().getUser();
        assertNotNull(again);
        assertEquals(user.getId(), again.getId());
        assertEquals(user.getOpenId(), again.getOpenId());
        // The launcher activity gets 400 ms of looper time, after which the main activity it
        // started is taken from its queued intents.
        Activity splash = AppDriver.launch();
        AppDriver.idle(400);
        AppCompatActivity main2 = (AppCompatActivity) AppDriver.start(shadowOf(splash).getNextStartedActivity());
        assertEquals(Tencent.LOCAL_NICKNAME, text(showMyPage(main2), R.id.tv_head));
    }

    /** Deleting the account removes it on the server and in the app; the server refuses an unknown one. */
    @Test
    public void accountOffDeletesTheAccountOnTheServerAndInTheApp() throws Exception {
        View my = showMyPage((AppCompatActivity) AppDriver.launchToMain());
        User user = weChatLogin("code-account-off");
        assertEquals(user.getNickname(), text(my, R.id.tv_head));
        Activity account = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AccountManageActivity.class));
        account.findViewById(R.id.rl_off_account).performClick();
        // The intent is kept so it can start a second log-off screen and be matched by
        // receiveResult below.
        Intent offIntent = shadowOf(account).getNextStartedActivity();
        Activity off = AppDriver.start(offIntent);
        assertTrue(off instanceof AccountOffActivity);
        accountOff(off);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(off.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());
        assertNull(UserPersistant.getInstance().getUser());
        assertEquals("点击登录", text(my, R.id.tv_head));
        // Delivering RESULT_OK to the account page as the answer to that intent makes it finish
        // too.
        shadowOf(account).receiveResult(offIntent, Activity.RESULT_OK, null);
        assertTrue(account.isFinishing());

        // The server no longer knows the account: deleting it again fails and keeps the login.
        UserPersistant.getInstance().setUser(user);
        Activity off2 = AppDriver.start(offIntent);
        accountOff(off2);
        assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
        assertFalse(off2.isFinishing());
        assertEquals(user.getId(), UserPersistant.getInstance().getUser().getId());

        // The same WeChat user logging in again gets a new account.
        User next = weChatLogin("code-account-off");
        assertEquals(user.getOpenId(), next.getOpenId());
        assertNotEquals(user.getId(), next.getId());
    }

    /** A restore brings back the backed-up data, replacing what changed since, on every screen. */
    @Test
    public void restoreBringsBackTheBackedUpToDos() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppDriver.launchToMain();
        weChatLogin("code-restore");
        View my = showMyPage(main);
        // The backup row on the my page is used after the login above.
        my.findViewById(R.id.rl_backup).performClick();
        Activity backup = AppDriver.start(shadowOf(main).getNextStartedActivity());
        assertTrue(backup instanceof BackUpActivity);
        View page = backup.getWindow().getDecorView();

        // Nothing backed up yet.
        backup.findViewById(R.id.btn_restore).performClick();
        // Restore asks for confirmation; backup below starts without one.
        confirm();
        // The result text starts empty and is filled when the server answers.
        await("restore", () -> !text(page, R.id.tv_backup_result).isEmpty());
        assertEquals("暂无备份数据", text(page, R.id.tv_backup_result));

        backup.findViewById(R.id.btn_backup).performClick();
        // Waits until the text differs from the no-data message the first restore left there.
        await("backup", () -> !text(page, R.id.tv_backup_result).equals("暂无备份数据"));
        assertTrue(text(page, R.id.tv_backup_result), text(page, R.id.tv_backup_result).startsWith("备份成功"));

        // A to-do and a list deleted after the backup, with the events the home list posts.
        ThingRepository things = RepositoryFactory.getInstance().getThingRepository();
        // Deleting one of the six stored to-dos leaves five, as the count check shows.
        Thing gone = things.queryAll().get(0);
        things.delete(gone);
        RepositoryFactory.getInstance().getSortRepository().delete(
                RepositoryFactory.getInstance().getSortRepository().queryBySortName("学习"));
        EventBus.getDefault().post(new SortChangeEvent());
        EventBus.getDefault().post(new ThingChangeEvent());
        assertEquals(5, things.queryAll().size());
        // homeText switches to tab 0 and flattens its views to text, so a missing title means the
        // row is gone from the screen.
        assertFalse(homeText(main).contains(gone.getTitle()));
        // sortMap maps list ids to names; the deleted 学习 list must be absent from its values.
        assertFalse(TomatoApplication.sortMap.containsValue("学习"));

        backup.findViewById(R.id.btn_restore).performClick();
        confirm();
        // Any text starting with 恢复 ends the wait; the exact success text is checked next, so a
        // failure message shows up in the assertion.
        await("restore", () -> text(page, R.id.tv_backup_result).startsWith("恢复"));
        assertEquals("恢复成功", text(page, R.id.tv_backup_result));
        things = RepositoryFactory.getInstance().getThingRepository();
        // Six again: the deleted to-do is back and nothing is duplicated.
        assertEquals(6, things.queryAll().size());
        assertTrue(homeText(main), homeText(main).contains(gone.getTitle()));
        assertTrue(TomatoApplication.sortMap.containsValue("学习"));
    }

    /** With the server down, each caller ends in its failure path and keeps its state. */
    @Test
    public void serverDownEndsInTheFailurePaths() throws Exception {
        // WeChat refusing the login needs no server.
        Activity denied = AppDriver.start(weChatResponse(BaseResp.ErrCode.ERR_AUTH_DENIED, "code-x"));
        // An ERR_AUTH_DENIED answer finishes WXEntryActivity with the failure toast, before any
        // request is made.
        assertTrue(denied.isFinishing());
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());

        // The finally block starts a new server, so tests that run after this one still have it.
        stopServer();
        try {
            // Clearing toasts keeps the earlier failure toast from satisfying the identical check
            // that follows.
            ShadowToast.reset();
            final Activity wx = AppDriver.start(weChatResponse(BaseResp.ErrCode.ERR_OK, "code-x"));
            await("WeChat login", () -> wx.isFinishing());
            assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
            assertNull(UserPersistant.getInstance().getUser());

            // The user is built from JSON with id 7, since no login can reach the server to create
            // one.
            User user = new Gson().fromJson("{\"id\":7,\"openId\":\"wx_7\",\"nickname\":\"n\"}", User.class);
            UserPersistant.getInstance().setUser(user);
            Activity off = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AccountOffActivity.class));
            accountOff(off);
            assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
            assertFalse(off.isFinishing());
            assertEquals(user.getId(), UserPersistant.getInstance().getUser().getId());

            Activity backup = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BackUpActivity.class));
            final View page = backup.getWindow().getDecorView();
            backup.findViewById(R.id.btn_backup).performClick();
            // An empty text means no answer yet; the failed request then writes the failure
            // message.
            await("backup", () -> !text(page, R.id.tv_backup_result).isEmpty());
            assertEquals("备份失败", text(page, R.id.tv_backup_result));
        } finally {
            startServer();
        }
    }

    /** Drops the in-memory user, as a new process would. */
    private static void resetUser() throws Exception {
        // The checks after each call show that the next getInstance reads the user back from its
        // store.
        Field instance = UserPersistant.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The intent WeChat opens WXEntryActivity with after an authorization request. */
    private static Intent weChatResponse(int errCode, String code) {
        // The SendAuth response is written into a Bundle, the form WXEntryActivity receives it in;
        // state is fixed at "s".
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "s";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The checksum extra is computed from exactly this content, SDK version and package, so
        // the three values put in the intent must be the ones passed to that call.
        String content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        String pkg = "com.tencent.mm";
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdk);
        intent.putExtra("_mmessage_appPackage", pkg);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        return intent;
    }

    /** Hands WeChat's answer for the code to the app and waits for the login to end. */
    private static User weChatLogin(String code) throws Exception {
        final Activity wx = AppDriver.start(weChatResponse(BaseResp.ErrCode.ERR_OK, code));
        await("WeChat login", () -> wx.isFinishing());
        User user = UserPersistant.getInstance().getUser();
        // A null user means the login failed; the latest toast then becomes the assertion message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), user);
        return user;
    }

    /** Taps the log-off button, confirms and waits for the server's answer. */
    private static void accountOff(Activity off) {
        // Two dialogs follow: the confirmation that confirm accepts, then the request's
        // ProgressDialog.
        off.findViewById(R.id.btn_account_off).performClick();
        confirm();
        // The request's progress dialog closes when the answer is handled.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        await("log-off", () -> !loading.isShowing());
    }

    /**
     * Takes the most recent AlertDialog, so it must run right after the click that showed it;
     * idle(0) then runs what the button posted.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
    }

    /**
     * Tab 3 hosts the fragment tagged "my"; idle(0) lets the switch finish before its view is
     * fetched.
     */
    private static View showMyPage(AppCompatActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        AppDriver.idle(0);
        return main.getSupportFragmentManager().findFragmentByTag("my").getView();
    }

    private static String homeText(AppCompatActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        AppDriver.idle(0);
        return AppDriver.describe(main.findViewById(android.R.id.content));
    }

    /**
     * The cast fails with ClassCastException if the id names a view that isn't a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; server answers come back on it. */
    private static void await(String what, BooleanSupplier done) {
        // Waits at most 20 seconds; each round runs 20 ms of looper time and sleeps 20 ms of real
        // time so request threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message includes the latest toast, which shows any error the app reported
                // while waiting.
                throw new AssertionError("timed out waiting for " + what + "; last toast: "
                        + ShadowToast.getTextOfLatestToast());
            }
            AppDriver.idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
