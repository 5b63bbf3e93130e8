/*
 * Calls Req's request methods directly against PlatformServer and checks both what they return and
 * what the server recorded. The calls covered are captcha login, the Session ticket, generated and
 * one-key accounts, the payment list, and three kinds of charge order. It also covers
 * undecryptable or unparsable replies, a server error and a missing network. setUp mounts external
 * storage, starts the server, builds a plain Activity, clears any stored Session and only then
 * takes Req's instance, so each test starts with no ticket. One test goes through the login dialog
 * instead, to see the captcha image reach its view.
 */
package cn.obvifen.sdk.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.logresult.GeneratedAccountResult;
import cn.obvifen.sdk.logresult.LoginVerifyResult;
import cn.obvifen.sdk.logresult.OneKeyGameResult;
import cn.obvifen.sdk.pay.entity.Charge;
import cn.obvifen.sdk.pay.entity.ChargeStyle;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.TelecomPay;
import cn.obvifen.sdk.pay.entity.YysChargeResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** Req's JSON calls over the encrypted channel, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReqTest {
    private PlatformServer server;
    private Activity game;
    private Req req;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before Req is fetched, so no ticket from an earlier test is stored.
        Session.clear(game);
        req = Req.getInstance(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An account on the server, signed in through doUserLogin. */
    private void signIn() {
        server.account("player01", "secret01");
        // A zero resultCode marks a login the server accepted, as the captcha test also shows.
        assertEquals(0, req.doUserLogin("player01", "secret01", 1, null).resultCode);
    }

    @Test
    public void captchaImageReachesTheLoginView() {
        // Opens the password screen, where the captcha image sits.
        SdkGame g = SdkGame.start(server).login().click("accountlogin");
        View img = g.view("obvifen_login_vcode_img");
        g.click(img);
        // The image arrives from a background request, so the test polls until the background
        // holds a bitmap.
        TestSupport.waitFor(() -> img.getBackground() instanceof BitmapDrawable);

        assertNotNull(server.captcha());
        // (4 × 4 + 1) × 4 gives 68 pixels, seventeen cells of 4 pixels across.
        assertEquals((4 * 4 + 1) * 4, ((BitmapDrawable) img.getBackground()).getBitmap().getWidth()); // 4 digits drawn in 4-px cells
        // The progress view is hidden once the image is shown.
        assertEquals(View.GONE, g.view("obvifen_login_vcode_pro").getVisibility());
    }

    @Test
    public void userLoginWithTheCaptchaKeepsThePasswordOutOfTheLog() throws Exception {
        PlatformServer.Account a = server.account("player02", "secret02");
        LoginVerifyResult captcha = req.doGetAccountVerify();
        assertFalse(captcha.accVerifyRespResult.vcode.isEmpty());

        // A wrong captcha gets resultCode 2, and the right one, read back from the server, is
        // accepted.
        assertEquals(2, req.doUserLogin("player02", "secret02", 1, "0000").resultCode);
        assertEquals(0, req.doUserLogin("player02", "secret02", 1, server.captcha()).resultCode);
        // The UserLogin body as the server received it holds the password in field b.
        JSONObject sent = new JSONObject(server.last("json/user_login", null).get("UserLogin"));
        assertEquals("secret02", sent.getString("b"));
        // The accepted login stores the account's ticket in Session, and doValidUser sends it back
        // in its Session field.
        assertEquals(a.ticket, Session.getLastSessionAsJson().getString("ticket"));
        assertEquals(0, req.doValidUser().resultCode);
        assertTrue(server.last("json/valid_user", null).get("Session").contains(a.ticket));
        // The request body is logged, but no log line contains the password.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"UserLogin\"")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret02")));
    }

    @Test
    public void generatedAccount() {
        GeneratedAccountResult r = req.doGeneratedAccount();
        assertEquals(0, r.resultCode);
        // Generated names start with qd and come with an 8-character password, and the DevBase
        // part carries the package name.
        assertTrue(r.userName, r.userName.startsWith("qd"));
        assertEquals(8, r.password.length());
        assertTrue(server.last("json/generated_account", null).get("DevBase").contains(game.getPackageName()));
    }

    @Test
    public void oneKeyGameCreatesAnAccountAndSignsIn() {
        OneKeyGameResult r = req.doOneKeyGame();
        assertEquals(0, r.resultCode);
        assertNotNull(server.last("json/one_key_game", null).get("DevExt"));
        // One-key play creates exactly one server account, stores the MD5 of the returned
        // password, and leaves a session that validates.
        assertEquals(1, server.accounts.size());
        assertEquals(Md5.md5Digest(r.password), server.accounts.get(r.userName).password);
        assertEquals(0, req.doValidUser().resultCode);
    }

    @Test
    public void paymentListAndChargesMakeUnpaidOrders() throws Exception {
        signIn();
        ChargeStyle style = new ChargeStyle();
        style.setServerId("s1");
        style.setRoleId("r1");
        // doPaymentList returns the reply as a JSON string, parsed here for its payList flags.
        JSONObject list = new JSONObject(req.doPaymentList(style)).getJSONObject("payList");
        assertEquals(1, list.getInt("weixin"));
        assertEquals(0, list.getInt("zhifubao"));
        // The ChargeStyle goes out as JSON with the server id in field a.
        assertEquals("s1", new JSONObject(server.last("pay/payment_list", null).get("ChargeStyle")).getString("a"));

        // doCharge returns JSON naming the order id, which resolves to an unpaid charge order of
        // 600 with the given ext.
        PlatformServer.Order o = server.orders.get(new JSONObject(req.doCharge(new Pay(600, "p1", "60 gems", "ext-1"))).getString("orderId"));
        assertEquals(600, o.money);
        assertEquals("ext-1", o.ext);
        assertEquals("charge", o.ac);
        assertFalse(o.paid);
        // doChargeCard makes a card_charge order and sends the Charge's first value in field a.
        String card = new JSONObject(req.doChargeCard(new Pay(100, "p2", "10 gems", "ext-2"), new Charge("1234", "9876", "100", "szf"))).getString("orderId");
        assertEquals("card_charge", server.orders.get(card).ac);
        assertEquals("1234", new JSONObject(server.last("pay/charge", null).get("Charge")).getString("a"));
        // doYysCharge returns a result object instead of JSON, and its orderId points at a
        // telecom_charge order.
        YysChargeResult r = req.doYysCharge(new Pay(200, "p3", "20 gems", "ext-3"), new TelecomPay("13800000000", "123456"));
        assertEquals(0, r.resultCode);
        assertEquals("telecom_charge", server.orders.get(r.orderId).ac);
    }

    @Test
    public void repliesThatFailToDecryptOrParseGiveNull() {
        signIn();
        // After plainNext or replyNext changes the next reply on a path, the call returns null
        // instead of throwing.
        server.plainNext("json/valid_user");
        assertNull(req.doValidUser());
        server.plainNext("pay/charge");
        assertNull(req.doYysCharge(new Pay(200, "p3", "20 gems", "ext-3"), null));
        // An HTML body cannot be parsed and also gives null.
        server.replyNext("pay/charge", "<html>busy</html>");
        assertNull(req.doYysCharge(new Pay(200, "p3", "20 gems", "ext-3"), null));
    }

    @Test
    public void serverErrorIsTriedOnceMore() {
        // One failed reply is tried once more, and the second request succeeds, so the server
        // records two requests.
        server.failNext("json/generated_account");
        assertEquals(0, req.doGeneratedAccount().resultCode);
        assertEquals(2, server.requests().stream().filter(r -> r.path.endsWith("json/generated_account")).count());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // With no active network, both calls return null and send nothing.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(req.doGeneratedAccount());
        assertNull(req.doPaymentList(null));
        // Only the /json/ and /pay/ paths, the ones these calls use, are checked.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("/json/") || r.path.startsWith("/pay/")));
    }
}
