package cn.obvifen.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.MainView;
import cn.obvifen.sdk.login.view.QuickRegisterView;
import cn.obvifen.sdk.login.view.RegisterAccountNoPhoneView;
import cn.obvifen.sdk.utils.TipMessSingle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.TestSupport;

/** B2: the mistakes the login dialog's screens catch themselves, and the server's refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {
    private PlatformServer server;
    private LoginFlow flow;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = PlatformServer.start();
        flow = LoginFlow.init(server).login();
        flow.screen(MainView.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void shows(String message) {
        TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginScreenChecksItsFieldsAndShowsTheServersRefusal() {
        LoginFlow.account(server, "player01", "secret01");
        flow.click("accountlogin").screen(LoginView.class);
        flow.click("obvifen_login_submit_bt");
        shows(TipMessSingle.one_usernil);
        flow.type("obvifen_login_username_et", "player01").click("obvifen_login_submit_bt");
        shows(TipMessSingle.one_passnil);
        assertNull(server.last("user_center.php", null));

        flow.type("obvifen_login_password_et", "wrong01").click("obvifen_login_submit_bt");
        shows("用户名或密码错误");
        assertTrue(flow.calls.isEmpty());
        assertTrue(flow.dialog().isShowing());
        flow.screen(LoginView.class);
    }

    @Test
    public void registerScreensCheckTheirFieldsAndShowTheServersRefusal() {
        flow.click("quickregister").screen(QuickRegisterView.class);
        flow.type("obvifen_mobile_regist_user", "1380013800").click("obvifen_mobile_send_message");
        shows(TipMessSingle.five_mobilenil);
        flow.type("obvifen_mobile_regist_user", "13800138000").click("obvifen_login_confirm_me");
        shows(TipMessSingle.five_codenil);
        flow.type("obvifen_mobile_regist_mess", "123456").type("obvifen_mobile_login_password", "abc1").click("obvifen_login_confirm_me");
        shows(TipMessSingle.five_passnil);
        flow.type("obvifen_mobile_login_password", "abc12345").click("obvifen_login_agree_sign").click("obvifen_login_confirm_me");
        shows(TipMessSingle.four_noragree);
        assertNull(server.last("phone_api.php", null));

        LoginFlow.account(server, "taken2024", "pass2024");
        flow.click("obvifen_normal_regist1").screen(RegisterAccountNoPhoneView.class);
        flow.type("obvifen_login_username_et", "tak").type("obvifen_normal_regist_mess", "pass2024").click("obvifen_login_confirm_me");
        shows(TipMessSingle.four_usernil);
        flow.type("obvifen_login_username_et", "taken2024").type("obvifen_normal_regist_mess", "pass").click("obvifen_login_confirm_me");
        shows(TipMessSingle.four_passnil);
        assertNull(server.last("user_center.php", "register"));

        flow.type("obvifen_normal_regist_mess", "pass2024").click("obvifen_login_confirm_me");
        shows("该用户名已被注册");
        assertEquals(1, server.requests().stream().filter(r -> "register".equals(r.get("ac"))).count());
        assertTrue(flow.calls.isEmpty() && flow.registered.isEmpty());
        flow.screen(RegisterAccountNoPhoneView.class);
    }
}
