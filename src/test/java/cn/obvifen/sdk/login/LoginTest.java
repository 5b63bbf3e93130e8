/*
 * Runs each login-dialog path from QdSdkManager.login, through SdkGame's taps and typing, to what
 * the game's callback gets. The PlatformServer is started in setUp and stopped in tearDown.
 * loggedIn is the shared success check: the callback's name and uid match the server account, the
 * token is non-empty, the toast names the user, and the device database lists that user first. The
 * tests cover saved-account login and deletion, one-key, phone and account registration, the
 * agreement and customer-service pages, and quitting with code -2. Each test builds its own
 * SdkGame, some after first changing server switches or app metadata.
 */
package cn.obvifen.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.view.CustomerServicesView;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.MainView;
import cn.obvifen.sdk.login.view.QuickRegisterView;
import cn.obvifen.sdk.login.view.RegisterAccountNoPhoneView;
import cn.obvifen.sdk.login.view.RegisterAccountView;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** The login dialog's jobs, each from QdSdkManager.login to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = PlatformServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.stopCountdowns();
    }

    /** Success as the game sees it: code 0 with the result, the toast, the account saved on the device. */
    private QdLoginResult loggedIn(SdkGame flow, String user) {
        QdLoginResult r = flow.success();
        // A null user means the name is not known ahead, as in one-key registration; taking it
        // from the result keeps the remaining checks meaningful.
        if (user == null) user = r.userName;
        assertEquals(user, r.userName);
        assertEquals(server.accounts.get(user).uid, r.uid);
        assertFalse(r.token.isEmpty());
        assertEquals(user + ", 登录成功 ~ ", ShadowToast.getTextOfLatestToast());
        // Index 0 is the latest saved account, the same newest-first order the drop-down shows.
        assertEquals(user, DBHelper.getInstance(flow.game).getAllValidAccounts().get(0).user_name);
        return r;
    }

    /**
     * Joins the obvifen_account_name text of each row the list has created, separated by commas;
     * getChildCount counts created rows, not adapter items.
     */
    private static String names(ListView list) {
        return IntStream.range(0, list.getChildCount())
                .mapToObj(i -> ((TextView) list.getChildAt(i).findViewById(ResUtil.getId(list.getContext(), "obvifen_account_name"))).getText().toString())
                .collect(Collectors.joining(","));
    }

    @Test
    public void passwordLoginWithSavedAccounts() {
        SdkGame flow = SdkGame.start(server);
        // Accounts saved on the device in this order make player03 the latest.
        flow.savedAccount("player01", "secret01");
        flow.savedAccount("Player02", "secret02"); // registered with capitals, saved lower-cased
        flow.savedAccount("player03", "secret03");
        // the first login of the process signs the latest account in by itself
        flow.login();
        loggedIn(flow, "player03");
        // the game switches account: logout, login
        QdSdkManager.getInstance().logout(flow.game);
        flow.login().screen(LoginView.class);
        assertEquals("player03", flow.text("obvifen_login_username_et"));

        // Opens the saved-account drop-down; rows run newest first, and Player02 appears
        // lower-cased.
        flow.click("obvifen_login_down");
        ListView list = flow.accountList();
        assertEquals("player03,player02,player01", names(list));
        // Row 2 is player01, and its delete icon opens a DeleteUserDialog naming it.
        flow.click(list.getChildAt(2).findViewById(ResUtil.getId(flow.game, "obvifen_account_dele")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteUserDialog);
        assertEquals("player01", ((TextView) confirm.findViewById(ResUtil.getId(flow.game, "obvifen_delete_user"))).getText().toString());
        // Confirming closes the dialog and removes player01 from the database, leaving two
        // accounts.
        flow.click(confirm.findViewById(ResUtil.getId(flow.game, "obvifen_delete_confirm_btn")));
        assertFalse(confirm.isShowing());
        assertEquals("player03,player02", DBHelper.getInstance(flow.game).getAllValidAccounts().stream()
                .map(a -> a.user_name).collect(Collectors.joining(",")));

        flow.click("obvifen_login_down");
        list = flow.accountList();
        assertEquals("player03,player02", names(list));
        // Picking row 1, player02, fills its stored password into the field.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("secret02", flow.text("obvifen_login_password_et"));
        flow.click("obvifen_login_submit_bt");
        loggedIn(flow, "player02");
        // The login request carries the MD5 digest of the password, not the plain text.
        assertEquals(Md5.md5Digest("secret02"), server.last("user_center.php", "login").get("password"));
        // a save with no password, under the name as typed with capitals, keeps the stored password
        AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("Player02", "", AccountHelper.ACCOUNT_VALID));
        // Looking the account up by its lower-case name shows the empty password did not overwrite
        // secret02.
        assertEquals("secret02", DBHelper.getInstance(flow.game).getAccountByName("player02").user_password);
        // the real-phone login params, with no one-key password, carry the password hashed once, as above
        CommMessage.sOnekeyPw = null;
        assertEquals(Md5.md5Digest("secret02"), ObvifenBaseInfo.getInstance().getRealPhoneParams(flow.game, "player02", "secret02", "login").get("password"));
    }

    @Test
    public void oneKeyRegisterFromTheMainScreen() {
        // With no saved account, the dialog opens on the main screen instead of signing in.
        SdkGame flow = SdkGame.start(server).login();
        flow.screen(MainView.class);
        assertEquals("一键注册", flow.text("onekeyregister"));
        flow.click("onekeyregister");
        // The generated name is not known ahead, so null lets loggedIn take it from the result.
        String user = loggedIn(flow, null).userName;
        assertTrue(user, user.startsWith("qd") && server.accounts.containsKey(user));
        // A second registration report would add a separator, so this proves exactly one was made.
        assertEquals("0 mobile", String.join(";", flow.registered));
    }

    @Test
    public void phoneRegisterWithSmsCode() {
        SdkGame flow = SdkGame.start(server).login();
        flow.screen(MainView.class);
        flow.click("quickregister").screen(QuickRegisterView.class);
        // performClick bypasses SdkGame.click, so the second click right after it tests the send
        // button's own guard.
        flow.type("obvifen_mobile_regist_user", "13800138000").view("obvifen_mobile_send_message").performClick();
        flow.click("obvifen_mobile_send_message"); // a second tap at once is dropped
        // The toast masks the middle four digits of 13800138000 as 138****8000.
        TestSupport.waitForToast("验证码已发送至138****8000");
        // smsCode reads the code the server issued for that number.
        flow.type("obvifen_mobile_regist_mess", server.smsCode("13800138000")).type("obvifen_mobile_login_password", "abc12345")
                .click("eyeimg").click("eyeimg"); // hidden, then shown again as text
        // After the two taps the field is back to visible text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) flow.view("obvifen_mobile_login_password")).getInputType());
        flow.click("obvifen_login_confirm_me");
        loggedIn(flow, "13800138000");
        // Only one code request was sent despite the double tap.
        assertEquals(1, server.requests().stream().filter(r -> "get_code".equals(r.get("ac"))).count());
        // Phone registration makes the number the user name and binds it as the account's phone.
        assertEquals("13800138000", server.accounts.get("13800138000").phone);
        assertEquals("0 mobile", String.join(";", flow.registered));
    }

    @Test
    public void accountRegisterWithPhoneWhenTheDeviceNeedsIt() {
        // This switch sends account registration to the form that also asks for a phone and SMS
        // code.
        server.switches.put("register_with_phone", "1");
        SdkGame flow = SdkGame.start(server).login();
        flow.screen(MainView.class);
        flow.click("quickregister").screen(QuickRegisterView.class);
        flow.click("obvifen_normal_regist1").screen(RegisterAccountView.class);
        flow.type("et_account", "gamer2024").type("et_pass", "pass2024").type("et_phone", "13900139000").click("bb_code_send");
        TestSupport.waitForToast("验证码已发送至139****9000");
        // On this form, et_iden takes the SMS code.
        flow.type("et_iden", server.smsCode("13900139000")).click("bb_register_confirm");
        loggedIn(flow, "gamer2024");
        assertEquals("13900139000", server.accounts.get("gamer2024").phone);
        assertEquals("0 mobile", String.join(";", flow.registered));
    }

    @Test
    public void accountRegisterWithoutPhoneWhenTheDeviceNeedsNone() {
        SdkGame flow = SdkGame.start(server).login();
        flow.screen(MainView.class);
        flow.click("quickregister").screen(QuickRegisterView.class);
        flow.click("obvifen_normal_regist1").screen(RegisterAccountNoPhoneView.class);
        flow.type("obvifen_login_username_et", "gamer2025").type("obvifen_normal_regist_mess", "pass2025").click("obvifen_login_confirm_me");
        loggedIn(flow, "gamer2025");
        // The no-phone form leaves the account without a phone.
        assertNull(server.accounts.get("gamer2025").phone);
        assertEquals("0 mobile", String.join(";", flow.registered));
    }

    @Test
    public void agreementPageAndCustomerServiceScreen() {
        // The customer-service details come from the app's manifest metadata, so they are set on
        // Robolectric's package info before the SDK starts.
        Bundle meta = new Bundle();
        meta.putString("SERVICES_PHONE", "4000-123-456");
        meta.putString("SERVICES_QQ", "800123");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        SdkGame flow = SdkGame.start(server).login();
        flow.screen(MainView.class);
        flow.click("quickregister").screen(QuickRegisterView.class);
        flow.click("obvifen_agreement");
        // The agreement opens as its own ProtocolView, whose WebView loads the register protocol
        // page.
        ProtocolView protocol = flow.started(ProtocolView.class);
        WebView web = TestSupport.findWebView(protocol.getWindow().getDecorView());
        assertEquals("http://sdk.vendor.example/api/protocol/register_protocol.html", shadowOf(web).getLastLoadedUrl());

        // The have-account link goes straight to the password screen.
        flow.click("obvifen_haveaccount").screen(LoginView.class);
        flow.click("obvifen_login_contactus_tv1").screen(CustomerServicesView.class);
        assertEquals("客服电话：4000-123-456", flow.text("obvifen_s_hotline_tv"));
        assertEquals("客服QQ：800123", flow.text("obvifen_s_qq_tv"));
        // The shared title bar shows only on the customer-service screen and is hidden again back
        // on the password screen.
        assertEquals(View.VISIBLE, flow.view("obvifen_title_bar").getVisibility());
        assertEquals("联系客服", flow.text("obvifen_title_desc"));
        flow.click("obvifen_back").screen(LoginView.class);
        assertEquals(View.GONE, flow.view("obvifen_title_bar").getVisibility());
        // None of these pages reaches the game's callback.
        assertTrue(flow.calls.isEmpty());
    }

    @Test
    public void quittingTheDialogGivesMinusTwo() {
        SdkGame flow = SdkGame.start(server).login();
        flow.screen(MainView.class);
        // Back on the main screen closes the whole dialog.
        flow.click("obvifen_back");
        SdkGame.Call quit = flow.next();
        assertEquals(-2, quit.code);
        assertEquals("quit", quit.msg);
        assertNull(quit.result);
        // Quitting clears the static dialog reference and the logged-in flag.
        assertNull(CommMessage.loginViewDialog);
        assertFalse(CommMessage.havedlogin);
        // The cancel statistic is sent in the background, so the test polls until it is recorded.
        TestSupport.waitFor(() -> server.last("statistics.php", null) != null && "cancel".equals(server.last("statistics.php", null).get("status")));
    }
}
