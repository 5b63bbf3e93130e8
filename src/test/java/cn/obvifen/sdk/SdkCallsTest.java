package cn.obvifen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.floatwind.FloatWindowService;
import cn.obvifen.sdk.floatwind.MyWindowManager;
import cn.obvifen.sdk.log.JavaLog;
import cn.obvifen.sdk.log.QdJvLog;
import cn.obvifen.sdk.openwebview.OpenWebView;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** The rest of QdSdkManager as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private PlatformServer server;
    private SdkGame g;
    private Activity game;
    private Application app;

    @Before
    public void setUp() {
        server = PlatformServer.start();
    }

    @After
    public void tearDown() {
        // Pausing and hiding the ball stop its timer, so polls do not reach the next test's
        // server.
        QdSdkManager.getInstance().onPause();
        QdSdkManager.getInstance().hideFloat(game);
        server.stop();
    }

    private void start() {
        g = SdkGame.start(server);
        game = g.game;
        app = game.getApplication();
    }

    private void networkOff() {
        // With no active network, the SDK's connectivity check fails.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private List<PlatformServer.Req> requests(String path) {
        List<PlatformServer.Req> out = new ArrayList<>();
        for (PlatformServer.Req r : server.requests()) {
            // Requests are matched by suffix, so the host part of the path does not matter.
            if (r.path.endsWith(path)) out.add(r);
        }
        return out;
    }

    @Test
    public void webPageRebuiltWithoutStartOpensAndItsPageCallsReachTheBridge() throws Exception {
        start();
        java.lang.reflect.Field staticCon = OpenWebView.class.getDeclaredField("staticCon");
        staticCon.setAccessible(true);
        staticCon.set(null, null); // as after the process was rebuilt
        // The page is built straight from an Intent carrying only the url extra, as the system
        // restores a page.
        OpenWebView page = Robolectric.buildActivity(OpenWebView.class, new Intent(app, OpenWebView.class).putExtra("url", "http://act.example/gift.html")).setup().get();
        WebView web = TestSupport.findWebView(page.getWindow().getDecorView());
        OpenWebView.Cfloatwindow js = (OpenWebView.Cfloatwindow) shadowOf(web).getJavascriptInterface("Cfloatwindow");
        // The bridge object is called directly, as page script would call it.
        js.copyPackageNumber("GIFT-9");
        assertEquals("GIFT-9", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        js.finish();
        // finish may not take effect at once, so the test waits for it.
        TestSupport.waitFor(page::isFinishing);
    }

    @Test
    public void showWebViewOpensThePageWithItsParametersToolbarChooserAndDownloads() {
        start();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "7");
        params.put("from", "game");
        QdSdkManager.getInstance().showWebView(game, "http://act.example/page.html", params);
        ActivityController<OpenWebView> c = Robolectric.buildActivity(OpenWebView.class, shadowOf(app).getNextStartedActivity()).setup();
        OpenWebView page = c.get();
        WebView web = TestSupport.findWebView(page.getWindow().getDecorView());
        // The map's insertion order decides the query order.
        String url = "http://act.example/page.html?uid=7&from=game";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the toolbar waits for the page
        View close = page.findViewById(ResUtil.getId(page, "close_web_btn"));
        // Before onPageFinished the close button does nothing.
        close.performClick();
        assertFalse(page.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(ResUtil.getId(page, "web_default_show")).getVisibility());
        // Finishing the page hides the placeholder and runs script that calls
        // Cfloatwindow.switchRedPoint.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Cfloatwindow.switchRedPoint(signs)"));
        // Two history entries make both back and forward possible, and each button must act
        // exactly once.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://act.example/next.html");
        page.findViewById(ResUtil.getId(page, "rush_web_btn")).performClick();
        page.findViewById(ResUtil.getId(page, "backward_web_btn")).performClick();
        page.findViewById(ResUtil.getId(page, "forward_web_btn")).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        // a file picked for the page reaches it as a file; a cancelled choice as nothing
        List<Uri[]> chosen = new ArrayList<>();
        // The page's accept type must reach the chooser's inner intent.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, accepting("image/*")));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.png")));
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.png")), chosen.get(0)[0]);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, accepting());
        // A cancelled choice must still answer the page, with null.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));

        // a download the page starts goes to the download manager
        shadowOf(web).getDownloadListener().onDownloadStart("http://act.example/game.apk", "ua", "", "application/vnd.android.package-archive", 100);
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://act.example/game.apk", download.getUri().toString());
        assertTrue(download.getDestination().toString(), download.getDestination().toString().endsWith("/Download/game.apk"));

        close.performClick();
        assertTrue(page.isFinishing());

        // without a network nothing opens
        networkOff();
        shadowOf(app).clearNextStartedActivities();
        QdSdkManager.getInstance().showWebView(game, "http://act.example/page.html", params);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
    }

    /** What the WebView passes when the page's file input asks for these types. */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        // Only the accept types vary; the other values stay fixed for every call.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void roleStatisticsAndRoleMessageReachTheServer() {
        start();
        // A logged-in user is needed, because the statistics carry the user name.
        g.oneKeyLogin();
        Bundle role = new Bundle();
        role.putString(QdSdkManager.SEVER_ID, "s1");
        role.putString(QdSdkManager.SEVER_NAME, "一服");
        role.putString(QdSdkManager.ROLE_ID, "r9");
        role.putString(QdSdkManager.ROLE_NAME, "hero");
        role.putString(QdSdkManager.ROLE_LEVEL, "1");
        QdSdkManager.getInstance().rolestatis(game, role, RoleStatis.AC_CREATE_ROLE);
        // Each action is a separate request, found by its action value.
        TestSupport.waitFor(() -> server.last("statis_role.php", RoleStatis.AC_CREATE_ROLE) != null);
        role.putString(QdSdkManager.ROLE_LEVEL, "2");
        QdSdkManager.getInstance().rolestatis(game, role, RoleStatis.AC_ROLE_LEVEL_UP);
        role.putString(RoleStatis.PAY_COUNT, "600");
        QdSdkManager.getInstance().rolestatis(game, role, RoleStatis.AC_USER_PAY);
        QdSdkManager.getInstance().rolemessage(game, role);
        TestSupport.waitFor(() -> server.last("statis_role.php", RoleStatis.AC_ROLE_LEVEL_UP) != null
                && server.last("statis_role.php", RoleStatis.AC_USER_PAY) != null && server.last("web/support/api/index.php", null) != null);

        PlatformServer.Req created = server.last("statis_role.php", RoleStatis.AC_CREATE_ROLE);
        assertEquals(CommMessage.sOnekeyUs, created.get("userName"));
        assertEquals("101", created.get("game_id"));
        assertEquals("一服", created.get("severName"));
        assertEquals("hero", created.get("roleName"));
        Map<String, String> signed = new HashMap<>(created.params);
        signed.remove("ticket");
        // The ticket is Md5.buildSign over all the other parameters that were sent.
        assertEquals(cn.obvifen.sdk.common.utils.Md5.buildSign(signed, "key101"), created.get("ticket"));
        assertEquals("2", server.last("statis_role.php", RoleStatis.AC_ROLE_LEVEL_UP).get("roleLevel"));
        // The level-up request carries no count; the pay request carries both count and time.
        assertNull(server.last("statis_role.php", RoleStatis.AC_ROLE_LEVEL_UP).get("count"));
        PlatformServer.Req pay = server.last("statis_role.php", RoleStatis.AC_USER_PAY);
        assertEquals("600", pay.get("count"));
        assertNotNull(pay.get("time"));
        PlatformServer.Req message = server.last("web/support/api/index.php", null);
        assertEquals(CommMessage.sOnekeyUs, message.get("UserName"));
        // The role message carries the server-side uid of the logged-in account.
        assertEquals(server.accounts.get(CommMessage.sOnekeyUs).uid, message.get("UserId"));
        assertEquals("101", message.get("GameId"));
        assertEquals("600", message.get(RoleStatis.PAY_COUNT));
        assertEquals(Build.VERSION.RELEASE, message.get("SystemVersion"));
    }

    @Test
    public void judgeTurnsTheScreensLogUploadOn() {
        // The switch is set before start so that init reads it as on.
        server.switches.put("openlog_flags", "1");
        start();
        TestSupport.waitFor(() -> "1".equals(QdSdkManager.open_log));
        g.passwordLogin("nobody7", "secret7");
        TestSupport.waitFor(() -> server.last("api/log.php", "send_sdk_log") != null);
        PlatformServer.Req log = server.last("api/log.php", "send_sdk_log");
        assertEquals("login", log.get("interface_type"));
        // The logged failure must carry both the request, including the user name, and the
        // server's reply.
        assertTrue(log.get("interface_msg"), log.get("interface_msg").contains("nobody7"));
        assertTrue(log.get("interface_retmsg"), log.get("interface_retmsg").contains("用户名或密码错误"));
    }

    @Test
    public void failedSwitchRequestLeavesTheLogUploadOff() {
        server.switches.put("openlog_flags", "1");
        server.failNext("channel_conf_switch.php");
        // open_log is preset to 1, so the wait proves that a failed switch request resets it to 0.
        QdSdkManager.open_log = "1";
        start();
        TestSupport.waitFor(() -> "0".equals(QdSdkManager.open_log));
        g.passwordLogin("nobody8", "secret8");
        // Waiting for the toast makes sure the login is over before checking that no log was sent.
        TestSupport.waitForToast("用户名或密码错误");
        assertNull(server.last("api/log.php", "send_sdk_log"));
    }

    @Test
    public void startAndStopAnimatingShowAndCloseTheWaitingDialog() {
        start();
        QdSdkManager.getInstance().StartAnimating(game);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The dialog's image must be animating while the dialog is shown.
        assertNotNull(waiting.findViewById(ResUtil.getId(game, "obvifen_waiting_img")).getAnimation());
        QdSdkManager.getInstance().StopAnimating(game);
        assertFalse(waiting.isShowing());
    }

    @Test
    public void resumePauseAndDestroyDriveTheBallTimerAndLog() throws Exception {
        QdJvLog.Destroy(); // a fresh process: init opens the SDK log in this test's storage
        start();
        g.oneKeyLogin();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(game, Activity.class);
        // The game is reported to the ActivityManager as the top task.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        long period = FloatWebView.redpointTime;
        // The polling period is cut to 100 ms so several polls fit in the wait; it is restored in
        // finally.
        FloatWebView.redpointTime = 100;
        ServiceController<FloatWindowService> ball = null;
        try {
            // resumed: the ball service runs and the red point is polled
            QdSdkManager.getInstance().onResume();
            assertTrue(FloatWindowService.canopenfloat);
            ball = Robolectric.buildService(FloatWindowService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // At least two polls show that the poll repeats.
            TestSupport.waitFor(() -> MyWindowManager.isWindowShowing() && requests("check_floatwin_red.php").size() >= 2);

            // paused: no new ball, no more polls
            QdSdkManager.getInstance().onPause();
            assertFalse(FloatWindowService.canopenfloat);
            int polls = requests("check_floatwin_red.php").size();
            long until = System.currentTimeMillis() + 400;
            TestSupport.waitFor(() -> System.currentTimeMillis() > until);
            // One poll already in flight at pause is allowed, but none after it.
            assertTrue(requests("check_floatwin_red.php").size() <= polls + 1);

            // destroyed: ball gone, red point off, the SDK log closed, the process killed
            File log = new File(JavaLog.GetSdcardRootPath() + "log/qdsdk.log");
            // Writing one line before destroy and one after shows that destroy closes the log.
            QdJvLog.info("SdkCallsTest", "before destroy");
            QdSdkManager.getInstance().Ondestroy();
            assertFalse(MyWindowManager.isWindowShowing());
            assertFalse(CommMessage.isOpenRedPoint());
            QdJvLog.info("SdkCallsTest", "after destroy");
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("before destroy") && !text.contains("after destroy"));
            // ShadowProcess records the kill instead of ending the test JVM.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            FloatWebView.redpointTime = period;
            if (ball != null) ball.destroy();
        }
    }
}
