/*
 * Drives the SDK's account screens as a game would, against a PlatformServer started fresh for
 * each test. Each test seeds accounts and login flags on that server and moves through screens by
 * view-id name through SdkGame. It then checks the server's stored state (phone, idcard, password
 * digest), the callbacks the game received, and the SDK's static state in QdSdkManager and
 * CommMessage. setUp must start the server before the game, because SdkGame.start is given it.
 * tearDown stops the server and any countdown timers so they cannot fire into the next test.
 */
package cn.obvifen.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.view.AccountListViewNew;
import cn.obvifen.sdk.login.view.BindPhoneMustView;
import cn.obvifen.sdk.login.view.BindPhoneView;
import cn.obvifen.sdk.login.view.FindPassMain;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.MainView;
import cn.obvifen.sdk.login.view.RealMainCompleteView;
import cn.obvifen.sdk.login.view.RealView;
import cn.obvifen.sdk.login.view.RealViewMust;
import cn.obvifen.sdk.login.view.ResetPassView;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** Account jobs (find password, bind phone, real-name, logout, server choice, certificate, screen orientation) run from QdSdkManager as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    /**
     * Both IDs share the same layout: six digits, an eight-digit birth date, then four digits.
     */
    private static final String ADULT_ID = "110101199003071234";
    /**
     * The birth date is always twelve years before the day the test runs, so this holder counts as
     * a minor whatever the date.
     */
    private static final String MINOR_ID = "110101" + LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";

    private PlatformServer server;
    private SdkGame g;
    /**
     * A process-wide singleton, so settings such as screen orientation carry over between calls
     * within a test.
     */
    private final QdSdkManager sdk = QdSdkManager.getInstance();

    @Before
    public void setUp() {
        server = PlatformServer.start();
        QdSdkManager.open_log = ""; // until this init's channel switch answers, not the last test's
        g = SdkGame.start(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Countdown timers started by SMS screens would otherwise keep running into later tests.
        TestSupport.stopCountdowns();
    }

    /** A password login (account without phone on the server) as far as the game's success callback. */
    private void loggedIn(String name) {
        server.account(name, "pass" + name);
        assertEquals(name, g.passwordLogin(name, "pass" + name).success().userName);
    }

    @Test
    public void findPasswordByPhoneThenLogInWithTheNewOne() {
        server.account("alice01", "oldpass1").phone = "13800000001";
        // Waiting for "0" first means the init's own answer can no longer overwrite the "1" set
        // below.
        TestSupport.waitFor(() -> "0".equals(QdSdkManager.open_log));
        QdSdkManager.open_log = "1"; // the screens upload their requests to the log service
        g.login().click("accountlogin").click("find_main_password").screen(FindPassMain.class);
        g.type("obvifen_findpass_main_phone", "13800000001").click("obvifen_findpass_main_send_mess");
        // Both conditions are needed: the server has issued a code, and the SDK has stored it in
        // CommMessage.sFindCode, which is checked against the log uploads later.
        TestSupport.waitFor(() -> server.smsCode("13800000001") != null && CommMessage.sFindCode != null);
        // The code request's timer is captured now, because the confirm step replaces it.
        Timer countdown = ReflectionHelpers.getField(g.screen(), "timer");
        g.type("obvifen_findpass_main_mess", server.smsCode("13800000001")).click("obvifen_findpass_main_confirm");
        g.screen(AccountListViewNew.class);
        try { // the confirm's countdown replaced the code request's, which must be stopped
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // the next line means the old countdown is still alive.
            countdown.schedule(new TimerTask() { public void run() { } }, 60000);
            throw new AssertionError("first countdown still running");
        } catch (IllegalStateException stopped) {
        }

        ListView list = g.view("list_item");
        // The first row is built straight from the adapter, and its text is the account name found
        // for the phone.
        TextView row = SdkGame.find(list.getAdapter().getView(0, null, list), "phonetext");
        assertEquals("alice01", row.getText().toString());
        g.click(row).screen(ResetPassView.class);
        // Five characters is too short: the screen shows a toast and sends no reset request.
        g.type("obvifen_login_username_et", "new12").click("login");
        TestSupport.waitForToast(TipMessSingle.two_passtooshort);
        assertNull(server.last("phone_api.php", "reset_password_nocode"));
        g.type("obvifen_login_username_et", "newpass2").click("login").screen(LoginView.class);
        // The server keeps the MD5 digest, so this shows the new password reached it.
        assertEquals(Md5.md5Digest("newpass2"), server.accounts.get("alice01").password);
        // Waiting for the success upload makes the absence checks below meaningful, since the
        // uploads have happened by then.
        TestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> String.valueOf(r.get("interface_retmsg")).contains("reset_success")));
        // No uploaded log entry may carry the new password's digest or the SMS code.
        assertTrue(server.requests().stream().filter(r -> "send_sdk_log".equals(r.get("ac")))
                .noneMatch(r -> r.get("interface_msg").contains(Md5.md5Digest("newpass2")) || r.get("interface_msg").contains(CommMessage.sFindCode)));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(Md5.md5Digest("newpass2"))));

        // The login screen fills the password in asynchronously after the reset, hence the wait.
        TestSupport.waitFor(() -> "newpass2".equals(g.text("obvifen_login_password_et")));
        assertEquals("alice01", g.text("obvifen_login_username_et"));
        assertEquals("alice01", g.click("obvifen_login_submit_bt").success().userName);
    }

    @Test
    public void forcedBindPhoneComesBeforeTheLoginAnswer() {
        server.account("bob00001", "bobpass1");
        // A need_bind of 1 forces the bind: the skip button stays invisible and the game gets no
        // answer until a phone is bound.
        server.loginFlags.put("need_bind", 1);
        g.passwordLogin("bob00001", "bobpass1").screen(BindPhoneMustView.class);
        assertEquals(View.INVISIBLE, g.view("obvifen_bindmobile_pass_btn").getVisibility());
        assertTrue(g.calls.isEmpty());
        g.type("obvifen_bindmobile_mobile_main", "13900000002").click("obvifen_bindmobile_send_message_main");
        TestSupport.waitFor(() -> server.smsCode("13900000002") != null);
        g.type("obvifen_bindmobile_mess_main", server.smsCode("13900000002")).click("obvifen_bindmobile_confirm_main");
        assertEquals("bob00001", g.success().userName);
        assertEquals("13900000002", server.accounts.get("bob00001").phone);
    }

    @Test
    public void optionalBindPhoneCanBeSkipped() {
        server.account("bob00002", "bobpass2");
        // A need_bind of 2 opens the same screen but lets the player skip.
        server.loginFlags.put("need_bind", 2);
        g.passwordLogin("bob00002", "bobpass2").screen(BindPhoneMustView.class);
        // The one failed request shows a network toast and keeps the screen open; the second skip
        // then succeeds with no phone stored.
        server.failNext("user_center.php"); // the login after the skip fails: the player stays on the bind screen
        g.click("obvifen_bindmobile_pass_btn");
        TestSupport.waitForToast("当前网络无连接");
        g.screen(BindPhoneMustView.class);
        assertEquals("bob00002", g.click("obvifen_bindmobile_pass_btn").success().userName);
        assertNull(server.accounts.get("bob00002").phone);
    }

    @Test
    public void optionalBindPhoneScreenBindsThenLogsIn() {
        server.account("bob00003", "bobpass3");
        // With change_authenticate_table and pass_authenticate also set, the optional bind uses
        // BindPhoneView instead of BindPhoneMustView.
        server.loginFlags.putAll(Map.of("need_bind", 2, "change_authenticate_table", 1, "pass_authenticate", 1));
        g.passwordLogin("bob00003", "bobpass3").screen(BindPhoneView.class);
        g.type("cc_mobile_breadline", "13900000003").click("cc_mobile_send_message");
        TestSupport.waitFor(() -> server.smsCode("13900000003") != null);
        g.type("cc_code_mreadline", server.smsCode("13900000003")).click("cc_mobile_confirm");
        assertEquals("bob00003", g.success().userName);
        assertEquals("13900000003", server.accounts.get("bob00003").phone);
    }

    @Test
    public void optionalRealNameInLoginVerifiesThenLogsIn() {
        server.account("carol001", "carolpw1");
        // An authenticate value of 2 makes real-name optional; an adult ID leaves the certificate
        // status at "1".
        server.loginFlags.putAll(Map.of("authenticate", 2, "change_authenticate_table", 1));
        g.passwordLogin("carol001", "carolpw1").screen(RealView.class);
        g.type("obvifen_real_name", "张三").type("obvifen_real_iden", ADULT_ID).click("cc_real_confirm");
        assertEquals("carol001", g.success().userName);
        assertEquals(ADULT_ID, server.accounts.get("carol001").idcard);
        assertEquals("1", sdk.getCmCertStatus());
    }

    @Test
    public void optionalRealNameInLoginCanBeSkipped() {
        server.account("carol002", "carolpw2");
        server.loginFlags.putAll(Map.of("authenticate", 2, "change_authenticate_table", 1));
        g.passwordLogin("carol002", "carolpw2").screen(RealView.class);
        // An empty name only shows a toast; cancelling then logs in without any authenticate.php
        // request.
        g.click("cc_real_confirm");
        TestSupport.waitForToast(TipMessSingle.nine_namenil);
        assertEquals("carol002", g.click("cc_real_cancle").success().userName);
        assertNull(server.accounts.get("carol002").idcard);
        assertNull(server.last("authenticate.php", null));
    }

    @Test
    public void mustRealNameInLoginAsksAMinorToConfirm() {
        server.account("carol003", "carolpw3");
        // An authenticate value of 1 makes real-name compulsory, so the skip control is hidden.
        server.loginFlags.put("authenticate", 1);
        g.passwordLogin("carol003", "carolpw3").screen(RealViewMust.class);
        assertEquals(View.INVISIBLE, g.view("pass_new_real_cc").getVisibility());
        g.type("obvifen_real_name", "李四").type("obvifen_real_iden", MINOR_ID).click("cc_real_confirm");
        // For a minor the confirmation dialog comes before the authenticate request; only "yes"
        // sends it and finishes the login.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TeenagerConfirmDialog);
        TeenagerConfirmDialog teen = (TeenagerConfirmDialog) ShadowDialog.getLatestDialog();
        assertNull(server.last("authenticate.php", "authenticate"));
        g.click(SdkGame.find(teen.getWindow().getDecorView(), "teenager_confirm_yes"));
        assertFalse(teen.isShowing());
        assertEquals("carol003", g.success().userName);
        assertEquals(MINOR_ID, server.accounts.get("carol003").idcard);
        // "2" is the certificate status for a minor, against "1" for an adult.
        assertEquals("2", sdk.getCmCertStatus());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(MINOR_ID))); // not in the system log
    }

    @Test
    public void backFromMustRealNameAfterOneKeyRegisterThenBackAgainQuits() {
        server.loginFlags.put("authenticate", 1);
        g.login().click("onekeyregister").screen(RealViewMust.class);
        // The first back from the compulsory real-name screen returns to the main screen.
        g.dialog().onBackPressed(); // steps back past the main screen, which stays shown
        g.screen(MainView.class);
        g.dialog().onBackPressed();
        // A second back quits the login, and the game is answered with code -2.
        assertEquals(-2, g.next().code);
    }

    @Test
    public void realNameFromTheMainScreenForAPickedSavedAccount() {
        server.account("dave0001", "davepas1");
        // Two saved accounts; the one stamped 2000 is shown as the latest.
        AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("dave0001", "davepas1", AccountHelper.ACCOUNT_VALID, 1000));
        AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("dave0002", "davepas2", AccountHelper.ACCOUNT_VALID, 2000));
        // Turning off automatic login lets the login screen stay open with the saved accounts.
        CommMessage.canAutoLogin = false; // this process has logged in before
        g.login().screen(LoginView.class);
        g.click("obvifen_back").screen(MainView.class);
        g.click("certification").screen(RealMainCompleteView.class);
        assertEquals("dave0002", g.text("obvifen_usernmae_main_line")); // the latest saved account
        g.click("obvifen_login_down");
        ListView saved = (ListView) shadowOf(g.game.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 is the list's second row, dave0001, given that the latest account is listed
        // first.
        saved.performItemClick(null, 1, 1);
        assertEquals("dave0001", g.text("obvifen_usernmae_main_line"));
        g.click("obvifen_real_main_cancle").screen(MainView.class);
        g.click("certification").screen(RealMainCompleteView.class);
        assertEquals("dave0001", g.text("obvifen_usernmae_main_line")); // the pick holds when the screen opens again
        assertEquals("davepas1", g.text("obvifen_password_main_line"));
        TextView pass = g.view("obvifen_password_main_line");
        g.click("obvifen_real_eye_img"); // the eye shows the password, a second tap hides it again
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
        g.click("obvifen_real_eye_img");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
        g.type("obvifen_real_main_line", "王五").type("obvifen_real_main_prople", ADULT_ID).click("obvifen_real_main_confirm");
        TestSupport.waitForToast("实名认证成功");
        g.screen(MainView.class);
        assertEquals(ADULT_ID, server.accounts.get("dave0001").idcard);
        // Real-name from the main screen does not log in, so the game receives no callback.
        assertTrue(g.calls.isEmpty());
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginWaitsForThePlayer() {
        loggedIn("erin0001");
        List<Integer> logouts = new ArrayList<>();
        sdk.setLogoutListen(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                // The test only records m.what; logout is expected to send 0.
                logouts.add(m.what);
            }
        }, g.game);
        sdk.logout(g.game);
        TestSupport.waitFor(() -> logouts.contains(0));
        assertFalse(CommMessage.havedlogin);
        assertEquals("", CommMessage.currentUserName);

        g.login();
        assertTrue(g.screen() instanceof LoginView);
        assertEquals("erin0001", g.text("obvifen_login_username_et"));
        // The latest dialog is the login dialog itself, so no waiting dialog opened for an
        // automatic login.
        assertSame(g.dialog(), ShadowDialog.getLatestDialog()); // no waiting dialog: no automatic login
    }

    @Test
    public void selectServerAsksForABindFirstThenLetsThrough() {
        loggedIn("fred0001");
        // Waits until the login's bind check reports that the account has no phone.
        TestSupport.waitFor(CommMessage::GetSelectBind);
        sdk.SelecServerAction(g.game, g);
        ServerBindMobileActivity bind = g.started(ServerBindMobileActivity.class);
        SdkGame.press(bind, "obvifen_bindmobile_cancle_main");
        // Code 12 means the player refused to bind, and the bind activity finishes.
        assertEquals(12, g.next().code); // refused
        assertTrue(bind.isFinishing());

        sdk.SelecServerAction(g.game, g);
        bind = g.started(ServerBindMobileActivity.class);
        SdkGame.press(bind, "obvifen_bindmobile_send_message_main");
        // An empty phone number is rejected before any SMS request is sent.
        TestSupport.waitForToast("手机号不合法");
        SdkGame.fill(bind, "obvifen_bindmobile_mobile_main", "13700000004");
        SdkGame.press(bind, "obvifen_bindmobile_send_message_main");
        TestSupport.waitFor(() -> server.smsCode("13700000004") != null);
        SdkGame.fill(bind, "obvifen_bindmobile_mess_main", server.smsCode("13700000004"));
        SdkGame.press(bind, "obvifen_bindmobile_confirm_main");
        // Code 11 lets the player through once the phone is bound.
        assertEquals(11, g.next().code);
        assertTrue(bind.isFinishing());
        assertEquals("13700000004", server.accounts.get("fred0001").phone);

        // Once the flag clears, the next call answers 11 at once without starting the bind screen.
        TestSupport.waitFor(() -> !CommMessage.GetSelectBind());
        sdk.SelecServerAction(g.game, g);
        assertEquals(11, g.next().code);
        assertNull(shadowOf(g.game).getNextStartedActivity());
    }

    @Test
    public void gameAskedRealNameAnswers13WithTheCertificate() {
        loggedIn("gina0001");
        assertEquals("0", sdk.getCmCertStatus());
        sdk.requestCmCert(g.game, g);
        RealCerterActivity real = g.started(RealCerterActivity.class);
        SdkGame.fill(real, "obvifen_real_name", "赵六");
        // A five-digit ID is rejected locally with a toast and no server request.
        SdkGame.fill(real, "obvifen_real_iden", "12345");
        SdkGame.press(real, "cc_real_confirm");
        TestSupport.waitForToast(TipMessSingle.nine_numbernil);
        assertNull(server.last("authenticate.php", null));
        SdkGame.fill(real, "obvifen_real_iden", ADULT_ID);
        SdkGame.press(real, "cc_real_confirm");
        SdkGame.Call answer = g.next();
        // The game's answer is code 13, with the certificate status "1" as its message.
        assertEquals("13 1", answer.code + " " + answer.msg);
        assertTrue(real.isFinishing());
        assertEquals("1", sdk.getCmCertStatus());
        assertEquals(ADULT_ID, server.accounts.get("gina0001").idcard);
        RealCerterActivity.mContext = null; // the process was killed; the system recreates the screen without start()
        // The test passes only if this cancel press returns without throwing when mContext is
        // null.
        SdkGame.press(Robolectric.buildActivity(RealCerterActivity.class).setup().get(), "cancle_new_real_cc");
    }

    @Test
    public void portraitSettingLocksTheSdkActivities() {
        sdk.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sdk.requestCmCert(g.game, g);
        // A landscape setting leaves the activity unlocked; only portrait fixes its orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, g.started(RealCerterActivity.class).getRequestedOrientation());
        sdk.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sdk.requestCmCert(g.game, g);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, g.started(RealCerterActivity.class).getRequestedOrientation());
        CommMessage.SetSelectBind(true); // as check_bind_phone answers for an account without a phone
        sdk.SelecServerAction(g.game, g);
        // The portrait setting also applies to the bind activity started from server choice.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, g.started(ServerBindMobileActivity.class).getRequestedOrientation());
    }
}
