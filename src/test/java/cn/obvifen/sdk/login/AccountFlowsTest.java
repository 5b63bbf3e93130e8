package cn.obvifen.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.TestSupport;

/** B2 (find password, bind phone, real-name), B3–B5, B15, B16: account jobs run from QdSdkManager as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    private static final String ADULT_ID = "110101199003071234";
    private static final String MINOR_ID = "110101" + LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";

    private PlatformServer server;
    private Activity game;
    private LoginViewDialog dialog;
    private final QdSdkManager sdk = QdSdkManager.getInstance();
    private final List<String> calls = new ArrayList<>();      // "code msg [user]" of each login callback
    private final List<String> registered = new ArrayList<>(); // "code msg" of each register callback
    private final QdLoginCallback callback = (code, msg, r) -> calls.add(code + " " + msg + (r == null ? "" : " " + r.userName));

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's static state as a fresh process has it (an earlier test leaves its own)
        CommMessage.loginViewDialog = null;
        CommMessage.havedlogin = false;
        CommMessage.canAutoLogin = true;
        CommMessage.currentUserName = "";
        CommMessage.currentPassword = "";
        CommMessage.SetSelectBind(false);
        LoginView.chooseCurrentUser = false;
        QdSdkManager.sScreenOritation = false;
        sdk.init(game, "101", "201", "key101", "1", "game", "", "0", true, (code, msg) -> registered.add(code + " " + msg));
        TestSupport.waitFor(() -> server.last("client_notice.php", null) != null && server.last("check_floatwin_logout_interface.php", null) != null);
        DBHelper.getInstance(game).deleteAllAccounts();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void account(String name, String pass, String phone) {
        PlatformServer.Account a = new PlatformServer.Account();
        a.name = name;
        a.password = Md5.md5Digest(pass);
        a.phone = phone;
        a.uid = String.valueOf(20001 + server.accounts.size());
        a.auid = "au" + a.uid;
        server.accounts.put(name, a);
    }

    private void openLogin() {
        sdk.login(game, callback);
        dialog = CommMessage.loginViewDialog;
        assertTrue(dialog.isShowing());
    }

    /** The screen on top of the dialog's stack. */
    private BaseView top() {
        return (BaseView) ((ViewGroup) dialog.findViewById(ResUtil.getId(game, "obvifen_login_content"))).getChildAt(0);
    }

    private static View find(View root, String name) {
        View v = root.findViewById(ResUtil.getId(root.getContext(), name));
        assertTrue(name, v != null);
        return v;
    }

    private View view(String name) {
        return find(top(), name);
    }

    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void click(String name) {
        assertTrue(name, view(name).performClick());
    }

    private void await(Class<? extends BaseView> screen) {
        TestSupport.waitFor(() -> screen.isInstance(top()));
    }

    private static void expectToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private void awaitLogin(String user) {
        TestSupport.waitFor(() -> calls.contains("0 success " + user));
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertTrue(CommMessage.havedlogin);
    }

    /** Password login from the account screen, as a player with no saved account does it. */
    private void passwordLogin(String name, String pass) {
        openLogin();
        click("accountlogin");
        type("obvifen_login_username_et", name);
        type("obvifen_login_password_et", pass);
        click("obvifen_login_submit_bt");
    }

    /** The SDK activity the last call started, created as the system would. */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void press(Activity a, String name) {
        assertTrue(name, find(a.getWindow().getDecorView(), name).performClick());
    }

    private static void fill(Activity a, String name, String text) {
        ((TextView) find(a.getWindow().getDecorView(), name)).setText(text);
    }

    @Test
    public void findPasswordByPhoneThenLogInWithTheNewOne() {
        account("alice01", "oldpass1", "13800000001");
        openLogin();
        click("accountlogin");
        click("find_main_password");
        await(FindPassMain.class);
        type("obvifen_findpass_main_phone", "13800000001");
        click("obvifen_findpass_main_send_mess");
        TestSupport.waitFor(() -> server.smsCode("13800000001") != null && CommMessage.sFindCode != null);
        type("obvifen_findpass_main_mess", server.smsCode("13800000001"));
        click("obvifen_findpass_main_confirm");
        await(AccountListViewNew.class);

        ListView list = (ListView) view("list_item");
        TextView row = (TextView) find(list.getAdapter().getView(0, null, list), "phonetext");
        assertEquals("alice01", row.getText().toString());
        assertTrue(row.performClick());
        await(ResetPassView.class);
        type("obvifen_login_username_et", "new12");
        click("login");
        expectToast(TipMessSingle.two_passtooshort);
        assertNull(server.last("phone_api.php", "reset_password_nocode"));
        type("obvifen_login_username_et", "newpass2");
        click("login");
        await(LoginView.class);
        assertEquals(Md5.md5Digest("newpass2"), server.accounts.get("alice01").password);

        TestSupport.waitFor(() -> "newpass2".equals(text("obvifen_login_password_et")));
        assertEquals("alice01", text("obvifen_login_username_et"));
        click("obvifen_login_submit_bt");
        awaitLogin("alice01");
    }

    @Test
    public void forcedBindPhoneComesBeforeTheLoginAnswer() {
        account("bob00001", "bobpass1", null);
        server.loginFlags.put("need_bind", 1);
        passwordLogin("bob00001", "bobpass1");
        await(BindPhoneMustView.class);
        assertEquals(View.INVISIBLE, view("obvifen_bindmobile_pass_btn").getVisibility());
        assertTrue(calls.isEmpty());
        type("obvifen_bindmobile_mobile_main", "13900000002");
        click("obvifen_bindmobile_send_message_main");
        TestSupport.waitFor(() -> server.smsCode("13900000002") != null);
        type("obvifen_bindmobile_mess_main", server.smsCode("13900000002"));
        click("obvifen_bindmobile_confirm_main");
        awaitLogin("bob00001");
        assertEquals("13900000002", server.accounts.get("bob00001").phone);
    }

    @Test
    public void optionalBindPhoneCanBeSkipped() {
        account("bob00002", "bobpass2", null);
        server.loginFlags.put("need_bind", 2);
        passwordLogin("bob00002", "bobpass2");
        await(BindPhoneMustView.class);
        click("obvifen_bindmobile_pass_btn");
        awaitLogin("bob00002");
        assertNull(server.accounts.get("bob00002").phone);
    }

    @Test
    public void optionalBindPhoneScreenBindsThenLogsIn() {
        account("bob00003", "bobpass3", null);
        server.loginFlags.putAll(Map.of("need_bind", 2, "change_authenticate_table", 1, "pass_authenticate", 1));
        passwordLogin("bob00003", "bobpass3");
        await(BindPhoneView.class);
        type("cc_mobile_breadline", "13900000003");
        click("cc_mobile_send_message");
        TestSupport.waitFor(() -> server.smsCode("13900000003") != null);
        type("cc_code_mreadline", server.smsCode("13900000003"));
        click("cc_mobile_confirm");
        awaitLogin("bob00003");
        assertEquals("13900000003", server.accounts.get("bob00003").phone);
    }

    @Test
    public void optionalRealNameInLoginVerifiesThenLogsIn() {
        account("carol001", "carolpw1", null);
        server.loginFlags.putAll(Map.of("authenticate", 2, "change_authenticate_table", 1));
        passwordLogin("carol001", "carolpw1");
        await(RealView.class);
        type("obvifen_real_name", "张三");
        type("obvifen_real_iden", ADULT_ID);
        click("cc_real_confirm");
        awaitLogin("carol001");
        assertEquals(ADULT_ID, server.accounts.get("carol001").idcard);
        assertEquals("1", sdk.getCmCertStatus());
    }

    @Test
    public void optionalRealNameInLoginCanBeSkipped() {
        account("carol002", "carolpw2", null);
        server.loginFlags.putAll(Map.of("authenticate", 2, "change_authenticate_table", 1));
        passwordLogin("carol002", "carolpw2");
        await(RealView.class);
        click("cc_real_confirm");
        expectToast(TipMessSingle.nine_namenil);
        click("cc_real_cancle");
        awaitLogin("carol002");
        assertNull(server.accounts.get("carol002").idcard);
        assertNull(server.last("authenticate.php", null));
    }

    @Test
    public void mustRealNameInLoginAsksAMinorToConfirm() {
        account("carol003", "carolpw3", null);
        server.loginFlags.put("authenticate", 1);
        passwordLogin("carol003", "carolpw3");
        await(RealViewMust.class);
        assertEquals(View.INVISIBLE, view("pass_new_real_cc").getVisibility());
        type("obvifen_real_name", "李四");
        type("obvifen_real_iden", MINOR_ID);
        click("cc_real_confirm");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TeenagerConfirmDialog);
        TeenagerConfirmDialog teen = (TeenagerConfirmDialog) ShadowDialog.getLatestDialog();
        assertNull(server.last("authenticate.php", "authenticate"));
        assertTrue(find(teen.getWindow().getDecorView(), "teenager_confirm_yes").performClick());
        assertFalse(teen.isShowing());
        awaitLogin("carol003");
        assertEquals(MINOR_ID, server.accounts.get("carol003").idcard);
        assertEquals("2", sdk.getCmCertStatus());
    }

    @Test
    public void realNameFromTheMainScreenForAPickedSavedAccount() {
        account("dave0001", "davepas1", null);
        AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("dave0001", "davepas1", AccountHelper.ACCOUNT_VALID, 1000));
        AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("dave0002", "davepas2", AccountHelper.ACCOUNT_VALID, 2000));
        CommMessage.canAutoLogin = false; // this process has logged in before
        openLogin();
        await(LoginView.class);
        click("obvifen_back");
        await(MainView.class);
        click("certification");
        await(RealMainCompleteView.class);
        assertEquals("dave0002", text("obvifen_usernmae_main_line")); // the latest saved account
        click("obvifen_login_down");
        ListView saved = (ListView) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        saved.performItemClick(null, 1, 1);
        assertEquals("dave0001", text("obvifen_usernmae_main_line"));
        click("obvifen_real_main_cancle");
        await(MainView.class);
        click("certification");
        await(RealMainCompleteView.class);
        assertEquals("dave0001", text("obvifen_usernmae_main_line")); // the pick holds when the screen opens again
        assertEquals("davepas1", text("obvifen_password_main_line"));
        type("obvifen_real_main_line", "王五");
        type("obvifen_real_main_prople", ADULT_ID);
        click("obvifen_real_main_confirm");
        expectToast("实名认证成功");
        await(MainView.class);
        assertEquals(ADULT_ID, server.accounts.get("dave0001").idcard);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginWaitsForThePlayer() {
        account("erin0001", "erinpas1", null);
        passwordLogin("erin0001", "erinpas1");
        awaitLogin("erin0001");
        List<Integer> logouts = new ArrayList<>();
        sdk.setLogoutListen(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                logouts.add(m.what);
            }
        }, game);
        sdk.logout(game);
        TestSupport.waitFor(() -> logouts.contains(0));
        assertFalse(CommMessage.havedlogin);
        assertEquals("", CommMessage.currentUserName);

        openLogin();
        assertTrue(top() instanceof LoginView);
        assertEquals("erin0001", text("obvifen_login_username_et"));
        assertSame(dialog, ShadowDialog.getLatestDialog()); // no waiting dialog: no automatic login
    }

    @Test
    public void selectServerAsksForABindFirstThenLetsThrough() {
        account("fred0001", "fredpas1", null);
        passwordLogin("fred0001", "fredpas1");
        awaitLogin("fred0001");
        TestSupport.waitFor(CommMessage::GetSelectBind);
        sdk.SelecServerAction(game, callback);
        ServerBindMobileActivity bind = started(ServerBindMobileActivity.class);
        press(bind, "obvifen_bindmobile_send_message_main");
        expectToast("手机号不合法");
        fill(bind, "obvifen_bindmobile_mobile_main", "13700000004");
        press(bind, "obvifen_bindmobile_send_message_main");
        TestSupport.waitFor(() -> server.smsCode("13700000004") != null);
        fill(bind, "obvifen_bindmobile_mess_main", server.smsCode("13700000004"));
        press(bind, "obvifen_bindmobile_confirm_main");
        TestSupport.waitFor(() -> calls.contains("11 "));
        assertTrue(bind.isFinishing());
        assertEquals("13700000004", server.accounts.get("fred0001").phone);

        TestSupport.waitFor(() -> !CommMessage.GetSelectBind());
        sdk.SelecServerAction(game, callback);
        assertEquals("11 ", calls.get(calls.size() - 1));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void refusingTheBindBeforeServerChoiceGives12() {
        account("fred0002", "fredpas2", null);
        passwordLogin("fred0002", "fredpas2");
        awaitLogin("fred0002");
        TestSupport.waitFor(CommMessage::GetSelectBind);
        sdk.SelecServerAction(game, callback);
        ServerBindMobileActivity bind = started(ServerBindMobileActivity.class);
        press(bind, "obvifen_bindmobile_cancle_main");
        assertEquals("12 ", calls.get(calls.size() - 1));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void gameAskedRealNameAnswers13WithTheCertificate() {
        account("gina0001", "ginapas1", null);
        passwordLogin("gina0001", "ginapas1");
        awaitLogin("gina0001");
        assertEquals("0", sdk.getCmCertStatus());
        sdk.requestCmCert(game, callback);
        RealCerterActivity real = started(RealCerterActivity.class);
        fill(real, "obvifen_real_name", "赵六");
        fill(real, "obvifen_real_iden", "12345");
        press(real, "cc_real_confirm");
        expectToast(TipMessSingle.nine_numbernil);
        assertNull(server.last("authenticate.php", null));
        fill(real, "obvifen_real_iden", ADULT_ID);
        press(real, "cc_real_confirm");
        TestSupport.waitFor(() -> calls.contains("13 1"));
        assertTrue(real.isFinishing());
        assertEquals("1", sdk.getCmCertStatus());
        assertEquals(ADULT_ID, server.accounts.get("gina0001").idcard);
    }

    @Test
    public void registerReachesTheRegisterCallbackGivenToInit() {
        openLogin();
        click("onekeyregister");
        TestSupport.waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("0 success qd")));
        assertEquals(List.of("0 mobile"), registered);
    }

    @Test
    public void portraitSettingLocksTheSdkActivities() {
        sdk.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sdk.requestCmCert(game, callback);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, started(RealCerterActivity.class).getRequestedOrientation());
        sdk.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sdk.requestCmCert(game, callback);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, started(RealCerterActivity.class).getRequestedOrientation());
        CommMessage.SetSelectBind(true); // as check_bind_phone answers for an account without a phone
        sdk.SelecServerAction(game, callback);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, started(ServerBindMobileActivity.class).getRequestedOrientation());
    }

    @Test
    public void mainRealNameAndFindPasswordChecksShowTheirMessageAndSendNothing() {
        account("hank0001", "hankpas1", null);
        openLogin();
        click("certification");
        await(RealMainCompleteView.class);
        click("obvifen_real_main_confirm");
        expectToast(TipMessSingle.one_usernil);
        type("obvifen_usernmae_main_line", "hank0001");
        type("obvifen_password_main_line", "hankpas1");
        click("obvifen_real_main_confirm");
        expectToast(TipMessSingle.six_namenil);
        type("obvifen_real_main_line", "孙七");
        click("obvifen_real_main_confirm");
        expectToast(TipMessSingle.six_numbernil);
        assertNull(server.last("authenticate.php", null));
        type("obvifen_real_main_prople", "12345");
        click("obvifen_real_main_confirm");
        expectToast("姓名或身份证号码不正确");
        assertNull(server.accounts.get("hank0001").idcard);
        click("obvifen_real_main_cancle");
        await(MainView.class);

        click("accountlogin");
        click("find_main_password");
        await(FindPassMain.class);
        click("obvifen_findpass_main_send_mess");
        expectToast(TipMessSingle.two_mobilenil);
        type("obvifen_findpass_main_phone", "13800000005");
        click("obvifen_findpass_main_confirm");
        expectToast(TipMessSingle.two_codenil);
        assertNull(server.last("phone_api.php", null));
        click("obvifen_findpass_main_send_mess");
        expectToast("该手机号未绑定账号");
        assertTrue(top() instanceof FindPassMain);
    }

    @Test
    public void bindAndMustRealNameChecksShowTheirMessageAndSendNothing() {
        account("ivan0001", "ivanpas1", null);
        server.loginFlags.putAll(Map.of("need_bind", 2, "authenticate", 1));
        passwordLogin("ivan0001", "ivanpas1");
        await(BindPhoneMustView.class);
        type("obvifen_bindmobile_mobile_main", "12345");
        click("obvifen_bindmobile_send_message_main");
        expectToast(TipMessSingle.three_mobilenil);
        click("obvifen_bindmobile_confirm_main");
        expectToast(TipMessSingle.three_mobilenil);
        assertNull(server.last("phone_api.php", null));
        click("obvifen_bindmobile_pass_btn"); // skipping the bind still asks for the real name
        await(RealViewMust.class);
        click("cc_real_confirm");
        expectToast(TipMessSingle.nine_namenil);
        type("obvifen_real_name", "周八");
        type("obvifen_real_iden", "11010119900307123");
        click("cc_real_confirm");
        expectToast(TipMessSingle.nine_numbernil);
        assertNull(server.last("authenticate.php", null));
        click("cancle_new_real_cc"); // refusing goes back to the login screen, not into the game
        await(LoginView.class);
        assertTrue(calls.isEmpty());
        assertTrue(dialog.isShowing());
    }
}
