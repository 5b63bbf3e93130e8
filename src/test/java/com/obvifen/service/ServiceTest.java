/*
 * Tests of the customer-service page, QdChatActivity. SDK init, or just building the shell, sends
 * webus_status.php to the server and sets QdCheckStatus from the answer. Only with the switch on
 * does the login screen's "callcustom" button or the shell's OpenWebus bridge call start the page.
 * The page loads a chat URL carrying the game, pid and ditch ids, and its back button walks the
 * WebView history before finishing.
 */
package com.obvifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.obvifen.sdk.common.utils.Md5;

import com.dalteLix.webview.BrowserActivity;
import com.dalteLix.webview.utils.WebViewJavaScriptFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** The customer-service page, from the SDK's login screen and from the shell's OpenWebus. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private PlatformServer server;
    /**
     * The Robolectric application, whose shadow records every activity started during the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // the switch is kept for the process; each test starts with it checked and off
        QdCheckStatus.setStatus(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The player opens customer service from the login dialog's main screen; returns the page started, if any. */
    private Intent callCustomerService(SdkGame game) {
        // Returns null when the click started no activity, which is how a closed page is detected.
        game.login().click("callcustom");
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void initChecksTheSwitchAndTheLoginScreenOpensTheServicePage() {
        SdkGame game = SdkGame.start(server);
        // The switch turns on only after the status answer is handled, so this also waits for the
        // request to be logged.
        TestSupport.waitFor(QdCheckStatus::getSwitchStatus);
        PlatformServer.Req check = server.last("webus_status.php", null);
        assertEquals("1001", check.get("pid"));
        assertEquals("201", check.get("ditchid"));
        // The sign is the MD5 of gameid, pid, ditchid and key joined in that order: "101" + "1001"
        // + "201" + "key101" gives "1011001201key101".
        assertEquals(Md5.md5Digest("101" + "1001" + "201" + "key101"), check.get("sign"));

        Intent page = callCustomerService(game);
        assertEquals(QdChatActivity.class.getName(), page.getComponent().getClassName());
        // Built from the started Intent, as the system would create it.
        ActivityController<QdChatActivity> chat = Robolectric.buildActivity(QdChatActivity.class, page).setup();
        WebView web = TestSupport.findWebView(chat.get().getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://service.example/webus/chat.php?gameid=101&pid=1001&ditchid=201&sdkver="));
        // back steps through the page's history, then leaves
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://service.example/webus/faq.php");
        // With two history entries, the first press must go back once instead of leaving.
        SdkGame.press(chat.get(), "webus_btn_back");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The second press must finish the activity rather than go back again.
        SdkGame.press(chat.get(), "webus_btn_back");
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void switchOffOrUncheckedKeepsThePageClosed() {
        server.switches.put("service_status", "0");
        // Starting with the switch on makes the wait below prove that init's answer of "0"
        // actually turned it off.
        QdCheckStatus.setStatus(true);
        SdkGame game = SdkGame.start(server);
        TestSupport.waitFor(() -> !QdCheckStatus.getSwitchStatus());
        assertNull(callCustomerService(game));

        // without a network the switch is not asked at all
        long asked = server.requests().stream().filter(r -> r.path.endsWith("webus_status.php")).count();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new QdServiceSdk().initCore(game.game, "101", "201");
        // Lets any work initCore queued on the main thread run before counting again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, server.requests().stream().filter(r -> r.path.endsWith("webus_status.php")).count());
    }

    @Test
    public void shellsOpenWebusOpensThePageOnceTheSwitchIsOn() throws Exception {
        // Building the shell alone triggers the switch check, with its own ids (gameid 66, ditchid
        // 2001) instead of the SDK game's.
        BrowserActivity shell = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        TestSupport.waitFor(QdCheckStatus::getSwitchStatus);
        assertEquals("66", server.last("webus_status.php", null).get("gameid"));
        assertEquals("2001", server.last("webus_status.php", null).get("ditchid"));

        WebView web = TestSupport.findWebView(shell.getWindow().getDecorView());
        WebViewJavaScriptFunction bridge = (WebViewJavaScriptFunction) shadowOf(web).getJavascriptInterface("PlatformInterface");
        bridge.onJsFunctionCalled(new JSONObject().put("func", "OpenWebus").put("data", "{\"uid\":\"7\"}").put("callback", "cb").toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(QdChatActivity.class.getName(), page.getComponent().getClassName());
        // The page is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
