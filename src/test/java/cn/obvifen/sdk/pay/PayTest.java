/*
 * Follows QdSdkManager.pay from the server's pay check through PayActivity and each payment
 * channel to the PayCallbackInfo the game receives; it also covers paysuccess's purchase report.
 * login signs player1 in through the dialog and waits until the three static pay switches in
 * CommMessage, first set to -1, are rewritten by that login. pay passes results::add as the
 * callback. The channel classes expose their last request and take a preset next result, and
 * server.orders shows each order a confirm created with its ac and money.
 */
package cn.obvifen.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.login.RealCerterActivity;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.qq.gdt.action.GDTAction;
import com.switfpass.pay.activity.PayPlugin;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** QdSdkManager.pay, the pay screen and its channels, paysuccess. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String FAIL = "支付失败";
    private PlatformServer server;
    private Activity game;
    private SdkGame g;
    /**
     * Filled by the pay callback while the test polls its size through waitFor, hence
     * synchronized.
     */
    private final List<PayCallbackInfo> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        server = PlatformServer.start();
        g = SdkGame.start(server);
        game = g.game;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The player's account on the server, logged in with the login dialog's password page; waits for the pay switches it fetches. */
    private void login(String idcard) {
        // account returns the server record; a null idcard leaves it without a real name, while
        // the minor test passes an id number.
        server.account("player1", "secret1").idcard = idcard;
        // 登录后取回的支付开关：先置为 -1，等它们被这次登录写入
        CommMessage.weixinpay = CommMessage.yinlianpan = CommMessage.caifutongpay = -1;
        g.passwordLogin("player1", "secret1").success();
        TestSupport.waitFor(() -> CommMessage.weixinpay != -1 && CommMessage.yinlianpan != -1 && CommMessage.caifutongpay != -1);
    }

    private void login() {
        login(null);
    }

    private void pay(int money) {
        // ext is ext- followed by the number of results received so far.
        QdSdkManager.getInstance().pay(game, "p1", "game", money, "钻石", "一袋钻石", "ext-" + results.size(), results::add);
    }

    /** pay(money) through to the pay screen. */
    private PayActivity payScreen(int money) {
        pay(money);
        // Returns the PayActivity that this pay started.
        return g.started(PayActivity.class);
    }

    /** Chooses the channel on the pay screen and confirms. */
    private void confirm(PayActivity pay, int channel) {
        // channel is a view id such as PayActivity.WEIXIN, and the click selects that channel
        // before confirming.
        pay.findViewById(channel).performClick();
        SdkGame.press(pay, "obvifen_paydetail_confirm");
    }

    private void assertNothingStarted() {
        // Drains every activity start Robolectric recorded and fails on any PayActivity, proving a
        // refused check opened no pay screen.
        for (Intent i = shadowOf(game.getApplication()).getNextStartedActivity(); i != null; i = shadowOf(game.getApplication()).getNextStartedActivity()) {
            assertFalse(i.toString(), PayActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    private static String charged(PayActivity pay) {
        // Reads the amount line of the pay screen.
        return SdkGame.<TextView>find(pay.getWindow().getDecorView(), "obvifen_pay_chargemoney").getText().toString();
    }

    /**
     * Registering com.tencent.mm with the package manager makes WeChat count as installed.
     */
    private void installWeChat() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(game.getPackageManager()).installPackage(pi);
    }

    private PlatformServer.Order order(String id) {
        return server.orders.get(id);
    }

    // ---------------------------------------------------------------- the pay check

    @Test
    public void payCheckCode0OpensThePayScreenWithTheChannelsTheServerEnables() {
        // With the caifutong switch at 0, the TENPAY option is absent while WEIXIN and UPPAY stay.
        server.switches.put("caifutong", "0");
        login();
        PayActivity pay = payScreen(6);

        // The pay check goes to charge_authenticate.php with the logged-in user name.
        assertEquals("player1", server.last("charge_authenticate.php", null).get("plat_user_name"));
        assertEquals("钻石：6元", charged(pay));
        assertNotNull(pay.findViewById(PayActivity.WEIXIN));
        assertNotNull(pay.findViewById(PayActivity.UPPAY));
        assertNull(pay.findViewById(PayActivity.TENPAY));
    }

    @Test
    public void minorsGoOnWithTheNoticeUntilTheDailyLimit() {
        // The limit is in order-money units: one pay of 6 is an order of 600, so a single paid
        // order reaches it.
        server.switches.put("minor_daily_limit", "600");
        // With this id number the pay check lets the player pay but shows the notice toast.
        login("110101201501011234");
        PayActivity pay = payScreen(6);
        assertEquals("适度游戏，享受健康生活", ShadowToast.getTextOfLatestToast());

        confirm(pay, PayActivity.UPPAY);
        // lastTn is the order id the UnionPay control got; the test waits until the server knows
        // that order.
        TestSupport.waitFor(() -> UPPayAssistEx.lastTn != null && order(UPPayAssistEx.lastTn) != null);
        // Marking the 600 order paid fills the limit, so the next pay of 6 is refused before any
        // screen opens.
        server.setPaid(UPPayAssistEx.lastTn);
        pay(6);
        TestSupport.waitForToast("您今日充值金额已达上限");
        assertNothingStarted();
    }

    @Test
    public void payCheckCode2AsksForTheRealNameThenResumesTheStoredOrder() {
        // This switch makes the pay check ask for a real name before paying.
        server.switches.put("pay_authenticate", "1");
        login();
        pay(8);
        RealCerterActivity real = g.started(RealCerterActivity.class);
        SdkGame.fill(real, "obvifen_real_name", "张三");
        SdkGame.fill(real, "obvifen_real_iden", "110101199001011234");
        // Confirming the real name stores the id on the server and reopens PayActivity for the
        // stored 8.
        SdkGame.press(real, "cc_real_confirm");

        PayActivity pay = g.started(PayActivity.class);
        assertEquals("110101199001011234", server.accounts.get("player1").idcard);
        assertEquals("钻石：8元", charged(pay));
        // 恢复的订单仍把结果交给 pay 时给的回调
        UPPayAssistEx.setNextResult("success");
        confirm(pay, PayActivity.UPPAY);
        // The callback reports money 8, the amount first given to pay.
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals(8, results.get(0).money);
    }

    @Test
    public void refusedPayChecksShowTheReasonAndStop() {
        login();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, pay refuses at once with the network-error toast; the network is
        // restored for the next steps.
        shadowOf(cm).setActiveNetworkInfo(null);
        pay(6);
        assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The toast is the SDK's own text for code -2, not the server's message.
        server.replyNext("charge_authenticate.php", "{\"code\":-2,\"message\":\"missing\"}");
        pay(6);
        TestSupport.waitForToast("参数缺失");
        server.accounts.clear();
        pay(6);
        TestSupport.waitForToast("用户不存在");
        assertNothingStarted();
    }

    // ---------------------------------------------------------------- the channels

    @Test
    public void weChatPaysThroughSwiftPass() throws Exception {
        installWeChat();
        login();
        // With no preset result the plugin reports failure: the failure toast shows and the
        // callback stays silent.
        confirm(payScreen(6), PayActivity.WEIXIN);
        TestSupport.waitForToast(FAIL);
        // The plugin got a weixin_charge order, and its money 600 is the pay of 6 times 100.
        String first = PayPlugin.lastRequest.getOutTradeNo();
        assertEquals("weixin_charge", order(first).ac);
        assertEquals(600, PayPlugin.lastRequest.getMoney());
        assertTrue(results.isEmpty());

        PayPlugin.setNextResult("success");
        confirm(payScreen(6), PayActivity.WEIXIN);
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals(0, results.get(0).statusCode);
        assertEquals(6, results.get(0).money);
        assertEquals("支付成功", results.get(0).desc);
        // Each pay creates a new order number.
        assertFalse(first.equals(PayPlugin.lastRequest.getOutTradeNo()));
    }

    @Test
    public void weChatMissingStopsThePaymentUnlessItsDataFolderIsThere() {
        login();
        // Without WeChat the pay stops before ordering, so no server order exists.
        confirm(payScreen(6), PayActivity.WEIXIN);
        TestSupport.waitForToast("您的手机没有安装微信，请安装后进行支付");
        assertTrue(server.orders.isEmpty());

        // 系统应用不在已装列表里，外部存储上有它的数据目录即视为已装
        new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm").mkdirs();
        confirm(payScreen(6), PayActivity.WEIXIN);
        // With the data folder present, the order is placed.
        TestSupport.waitFor(() -> !server.orders.isEmpty());
    }

    @Test
    public void weChatH5OpensTheOrdersPageInPayWebView() {
        // This switch value sends WeChat pay to a web page, as the PayWebView start shows.
        server.switches.put("weixin", "2");
        installWeChat();
        login();
        confirm(payScreen(6), PayActivity.WEIXIN);
        PayWebView page = g.started(PayWebView.class);
        String url = shadowOf(TestSupport.findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
        // The page URL's order parameter names an and_wx_web_charge order of 600.
        PlatformServer.Order o = order(orderOf(url));
        assertEquals("and_wx_web_charge", o.ac);
        assertEquals(600, o.money);
    }

    private static String orderOf(String url) {
        // getQueryParameter gives null when the URL has no order parameter.
        return android.net.Uri.parse(url).getQueryParameter("order");
    }

    @Test
    public void confirmOrdersOnceAndAFailedOrderClosesTheWaitingDialog() {
        login();
        // The next charge.php reply fails, so no order is made.
        server.failNext("charge.php");
        PayActivity pay = payScreen(6);
        confirm(pay, PayActivity.UPPAY);
        // A second confirm right after the first is ignored, so only one charge.php request is
        // sent.
        SdkGame.press(pay, "obvifen_paydetail_confirm");
        // The failure is reported to statistics with remark uppay in the background, hence the
        // polling.
        TestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("statistics.php")
                && "fail".equals(r.get("status")) && "uppay".equals(r.get("remark"))));
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("api/charge.php")).count());
        // The waiting dialog is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void unionPayHandsTheOrdersTnToTheControlAndGetsItsResult() {
        login();
        confirm(payScreen(6), PayActivity.UPPAY);
        TestSupport.waitForToast(FAIL);
        assertEquals("upmp_charge", order(UPPayAssistEx.lastTn).ac);
        // The control was started with mode 00, and without a preset result it reported failure
        // with no callback.
        assertEquals("00", UPPayAssistEx.lastMode);
        assertTrue(results.isEmpty());

        UPPayAssistEx.setNextResult("success");
        confirm(payScreen(6), PayActivity.UPPAY);
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals(6, results.get(0).money);
    }

    @Test
    public void tenpayOpensTheOrdersPageAndGetsItsResult() {
        login();
        confirm(payScreen(6), PayActivity.TENPAY);
        // Tenpay opens WebViewActivity on the order's page, and backing out counts as a failure
        // with no callback.
        WebViewActivity page = g.started(WebViewActivity.class);
        String url = shadowOf(TestSupport.findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals("tenpay_charge", order(orderOf(url)).ac);
        page.onBackPressed();
        TestSupport.waitForToast(FAIL);
        assertTrue(results.isEmpty());

        confirm(payScreen(6), PayActivity.TENPAY);
        page = g.started(WebViewActivity.class);
        WebView web = TestSupport.findWebView(page.getWindow().getDecorView());
        String paid = shadowOf(web).getLastLoadedUrl();
        // The order is marked paid before the return URL is handed to the page's WebViewClient.
        server.setPaid(orderOf(paid));
        // 财付通付款后跳回的地址带 pay_result=0
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paid + "&pay_result=0");
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals(6, results.get(0).money);
        // The redirect delivers the result to the callback and finishes the page.
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------- paysuccess

    @Test
    public void paysuccessReportsThePurchaseOnceGdtIsConfigured() throws Exception {
        // paysuccess reports only after init has succeeded.
        TestSupport.waitFor(() -> !QdSdkManager.initfail);
        login();
        // money 6 is reported as value 600, with the account's auid as outer_action_id, both to
        // GDTAction and to log.php.
        QdSdkManager.getInstance().paysuccess(Map.of("money", 6));
        String[] action = GDTAction.actions.get(GDTAction.actions.size() - 1);
        assertEquals("PURCHASE", action[0]);
        assertEquals(600, new JSONObject(action[1]).getInt("value"));
        assertEquals(server.accounts.get("player1").auid, new JSONObject(action[1]).getString("outer_action_id"));
        TestSupport.waitFor(() -> server.last("api/log.php", "gdt_report_sdk_log") != null
                && "PURCHASE".equals(server.last("api/log.php", "gdt_report_sdk_log").get("type")));
        assertEquals(600, new JSONObject(server.last("api/log.php", "gdt_report_sdk_log").get("data")).getInt("value"));

        // GDT 配置取不到时不上报
        QdSdkManager.initfail = true;
        server.failNext("get_gdt_conf.php");
        g.init();
        int before = GDTAction.actions.size();
        QdSdkManager.getInstance().paysuccess(Map.of("money", 6));
        assertEquals(before, GDTAction.actions.size());
    }
}
