/*
 * Drives the login dialog's screens through SdkGame against a PlatformServer and checks two kinds
 * of refusal. In the first, the screen rejects bad input itself, shows a TipMessSingle toast and
 * sends nothing; server.last returning null proves no request reached the endpoint. In the second,
 * the server refuses the input, the screen shows the server's message, stays open and the game
 * gets no callback. setUp creates a fresh server and SdkGame for each test, and tearDown stops the
 * server and then the countdowns TestSupport tracks.
 */
package cn.obvifen.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.obvifen.sdk.login.view.BindPhoneMustView;
import cn.obvifen.sdk.login.view.FindPassMain;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.MainView;
import cn.obvifen.sdk.login.view.QuickRegisterView;
import cn.obvifen.sdk.login.view.RealMainCompleteView;
import cn.obvifen.sdk.login.view.RealViewMust;
import cn.obvifen.sdk.login.view.RegisterAccountNoPhoneView;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** The mistakes the login dialog's screens catch themselves (sending nothing), and the server's refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {
    /**
     * Fresh for each test; the accounts and login flags set on it decide the replies the screens
     * get.
     */
    private PlatformServer server;
    private SdkGame flow;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // Takes the running server as its argument, so it has to be started after it.
        flow = SdkGame.start(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.stopCountdowns();
    }

    /**
     * Waits until the given toast text appears, so each check sees the screen's reaction before
     * the next field is typed.
     */
    private static void shows(String message) {
        TestSupport.waitForToast(message);
    }

    @Test
    public void loginScreenChecksItsFieldsAndShowsTheServersRefusal() {
        server.account("player01", "secret01");
        // login() opens the dialog on its main screen, and the accountlogin tap moves it to the
        // password screen.
        flow.login().click("accountlogin").screen(LoginView.class);
        flow.click("obvifen_login_submit_bt");
        // With both fields empty, only the user-name message shows, because that field is checked
        // first.
        shows(TipMessSingle.one_usernil);
        flow.type("obvifen_login_username_et", "player01").click("obvifen_login_submit_bt");
        shows(TipMessSingle.one_passnil);
        // Proves that neither of the two refusals above sent a request to user_center.php.
        assertNull(server.last("user_center.php", null));

        flow.type("obvifen_login_password_et", "wrong01").click("obvifen_login_submit_bt");
        // The password is now filled in, so the request goes out and the server's refusal is the
        // toast.
        shows("用户名或密码错误");
        // No callback reached the game, and the dialog stays on the password screen for another
        // try.
        assertTrue(flow.calls.isEmpty());
        assertTrue(flow.dialog().isShowing());
        flow.screen(LoginView.class);
    }

    @Test
    public void registerScreensCheckTheirFieldsAndShowTheServersRefusal() {
        flow.login().click("quickregister").screen(QuickRegisterView.class);
        // 1380013800 has ten digits, one short of a mobile number, so the code request is refused
        // on the device.
        flow.type("obvifen_mobile_regist_user", "1380013800").click("obvifen_mobile_send_message");
        shows(TipMessSingle.five_mobilenil);
        // With a valid number but no SMS code, confirm stops at the code check.
        flow.type("obvifen_mobile_regist_user", "13800138000").click("obvifen_login_confirm_me");
        shows(TipMessSingle.five_codenil);
        // abc1 has four characters, so the password check refuses it; that check runs after the
        // code check.
        flow.type("obvifen_mobile_regist_mess", "123456").type("obvifen_mobile_login_password", "abc1").click("obvifen_login_confirm_me");
        shows(TipMessSingle.five_passnil);
        // This tap on the agreement box leaves the terms unagreed, so confirm stops at the
        // agreement check.
        flow.type("obvifen_mobile_login_password", "abc12345").click("obvifen_login_agree_sign").click("obvifen_login_confirm_me");
        shows(TipMessSingle.four_noragree);
        // None of the four refusals reached phone_api.php.
        assertNull(server.last("phone_api.php", null));

        server.account("taken2024", "pass2024");
        flow.click("obvifen_normal_regist1").screen(RegisterAccountNoPhoneView.class);
        // tak has three characters and is refused by the user-name check.
        flow.type("obvifen_login_username_et", "tak").type("obvifen_normal_regist_mess", "pass2024").click("obvifen_login_confirm_me");
        shows(TipMessSingle.four_usernil);
        // pass has four characters and fails the password check.
        flow.type("obvifen_login_username_et", "taken2024").type("obvifen_normal_regist_mess", "pass").click("obvifen_login_confirm_me");
        shows(TipMessSingle.four_passnil);
        // The register filter proves neither check sent a registration.
        assertNull(server.last("user_center.php", "register"));

        flow.type("obvifen_normal_regist_mess", "pass2024").click("obvifen_login_confirm_me");
        shows("该用户名已被注册");
        // Exactly one register request was sent, the one the server refused because the name
        // exists.
        assertEquals(1, server.requests().stream().filter(r -> "register".equals(r.get("ac"))).count());
        // Neither a login callback nor a registration report reached the game.
        assertTrue(flow.calls.isEmpty() && flow.registered.isEmpty());
        flow.screen(RegisterAccountNoPhoneView.class);
    }

    @Test
    public void mainRealNameAndFindPasswordChecks() {
        server.account("hank0001", "hankpas1");
        // The certification button opens the real-name screen, which also asks for account and
        // password.
        flow.login().click("certification").screen(RealMainCompleteView.class);
        flow.click("obvifen_real_main_confirm");
        // The account fields are checked before the name and id fields.
        shows(TipMessSingle.one_usernil);
        flow.type("obvifen_usernmae_main_line", "hank0001").type("obvifen_password_main_line", "hankpas1").click("obvifen_real_main_confirm");
        shows(TipMessSingle.six_namenil);
        flow.type("obvifen_real_main_line", "孙七").click("obvifen_real_main_confirm");
        shows(TipMessSingle.six_numbernil);
        assertNull(server.last("authenticate.php", null));
        // 12345 passes the screen's checks, so only the server refuses it, and the account keeps
        // no idcard.
        flow.type("obvifen_real_main_prople", "12345").click("obvifen_real_main_confirm");
        shows("姓名或身份证号码不正确");
        assertNull(server.accounts.get("hank0001").idcard);
        // Cancel returns to the main screen.
        flow.click("obvifen_real_main_cancle").screen(MainView.class);

        // Find-password is reached from the password screen.
        flow.click("accountlogin").click("find_main_password").screen(FindPassMain.class);
        flow.click("obvifen_findpass_main_send_mess");
        shows(TipMessSingle.two_mobilenil);
        // A phone number alone is not enough to confirm, so the code check fires next.
        flow.type("obvifen_findpass_main_phone", "13800000005").click("obvifen_findpass_main_confirm");
        shows(TipMessSingle.two_codenil);
        assertNull(server.last("phone_api.php", null));
        // The number is well formed but no account has it, so the server refuses the code request
        // and the screen stays.
        flow.click("obvifen_findpass_main_send_mess");
        shows("该手机号未绑定账号");
        assertTrue(flow.screen() instanceof FindPassMain);
    }

    @Test
    public void bindAndMustRealNameChecks() {
        server.account("ivan0001", "ivanpas1");
        // These login flags make the login reply send the dialog to the mandatory bind screen, as
        // the next line checks.
        server.loginFlags.putAll(Map.of("need_bind", 2, "authenticate", 1));
        flow.passwordLogin("ivan0001", "ivanpas1").screen(BindPhoneMustView.class);
        // 12345 is not a mobile number, so the code request is refused on the device.
        flow.type("obvifen_bindmobile_mobile_main", "12345").click("obvifen_bindmobile_send_message_main");
        shows(TipMessSingle.three_mobilenil);
        // Confirm runs the same mobile check before anything else.
        flow.click("obvifen_bindmobile_confirm_main");
        shows(TipMessSingle.three_mobilenil);
        assertNull(server.last("phone_api.php", null));
        flow.click("obvifen_bindmobile_pass_btn").screen(RealViewMust.class); // skipping the bind still asks for the real name
        flow.click("cc_real_confirm");
        shows(TipMessSingle.nine_namenil);
        // The name passes, but the id has 17 digits, so the number check refuses it.
        flow.type("obvifen_real_name", "周八").type("obvifen_real_iden", "11010119900307123").click("cc_real_confirm");
        shows(TipMessSingle.nine_numbernil);
        assertNull(server.last("authenticate.php", null));
        flow.click("cancle_new_real_cc").screen(LoginView.class); // refusing goes back to the login screen, not into the game
        assertTrue(flow.calls.isEmpty());
        assertTrue(flow.dialog().isShowing());
    }
}
