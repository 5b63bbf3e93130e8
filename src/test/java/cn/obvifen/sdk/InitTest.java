package cn.obvifen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.qq.gdt.action.GDTAction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** QdSdkManager.init as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        // Each test gets a new server, stopped in tearDown, so replies and recorded requests do
        // not carry over.
        server = PlatformServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initKeepsIdentifiersAndStoresTheServersConfig() {
        // Each notice key replies with "tip" plus the key, so an assertion can tell which key
        // fills which TipMessSingle field, for example 2046 into ten_networkerr.
        for (String key : "2002 2003 2004 2005 2006 2010 2012 2014 2015 2016 2018 2019 2023 2024 2025 2026 2027 2028 2029 2032 2036 2037 2039 2040 2043 2048 2049 2050 2051 2052 2053 2054 2055 2056 2057 2046".split(" ")) {
            server.notices.put(key, "tip" + key);
        }
        server.switches.put("openlog_flags", "1");
        server.switches.put("app_id", "77");
        QdSdkManager.initfail = true; // an earlier test's init may have cleared it
        Activity game = SdkGame.start(server).game;
        // Init finishes through background requests, so the test waits for every result together
        // instead of sleeping.
        TestSupport.waitFor(() -> "tip2046".equals(TipMessSingle.ten_networkerr) && !QdSdkManager.initfail && "1".equals(QdSdkManager.open_log)
                && CommMessage.apid == 77 && CommMessage.OpenFloatWin && server.last("api/log.php", "gdt_report_sdk_log") != null);

        // identifiers: database and external file, mirrored into ObvifenBaseInfo
        String mac = ObvifenBaseInfo.getInstance().getDevieSignWithK("logmac");
        // An empty identifier would let the equality checks below pass trivially.
        assertFalse(mac.isEmpty());
        assertEquals(mac, DBHelper.getInstance(game).getMobileSign());
        assertEquals(mac, MobileSignHelper.getMobileSigntext());
        assertEquals(mac, ObvifenBaseInfo.getInstance().getDevieSignWithK("logmacfile"));
        // config and switches
        assertEquals("tip2018", TipMessSingle.one_usernil);
        assertEquals(server.switches.get("gdt_user_action_set_id"), GDTAction.userActionSetId);
        assertEquals("START_APP", server.last("api/log.php", "gdt_report_sdk_log").get("type"));
        assertEquals(mac, server.last("ads/activate.php", null).get("reg_mac"));
        assertEquals("101", server.last("webus_status.php", null).get("gameid"));
        assertTrue(FileDownloadHelper.getAppContext() != null);
        assertTrue(shadowOf(game.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)));
    }

    @Test
    public void defaultOrMissingIdentifiersAreRebuilt() {
        SdkGame g = SdkGame.start(server);
        DBHelper db = DBHelper.getInstance(g.game);
        // A "default" sign in the database and an empty external file both count as missing.
        db.insertMobileSign(1, "default", "2020-01-01 01:00:00");
        db.updateMobilesign("default", "2020-01-01 01:00:00");
        MobileSignHelper.updateMobileSign("", "");
        g.init();
        String mac = ObvifenBaseInfo.getInstance().getLocalMacAddress(g.game);
        assertEquals(mac, db.getMobileSign());
        assertEquals(mac, MobileSignHelper.getMobileSigntext());
        // Rebuilding the identifier also refreshes its stored creation time.
        assertNotEquals("2020-01-01 01:00:00", db.getMacCtime());
    }

    @Test
    public void failedOrEmptyConfigRepliesKeepTheDefaults() {
        QdSdkManager.initfail = true;
        int before = GDTAction.actions.size();
        // Three kinds of failure are set up: no reply, an empty body, and a reply with code 1001.
        server.failNext("get_gdt_conf.php");
        server.replyNext("check_floatwin_status.php", "");
        server.replyNext("client_ini_switch.php", "{\"code\":1001}");
        // This is set first, so the wait below passes only if init puts it back to false.
        CommMessage.OpenLoginSwitch = true;
        SdkGame.start(server);
        // With the config request failed, init is still marked failed and no GDT action is added.
        assertTrue(QdSdkManager.initfail);
        assertEquals(before, GDTAction.actions.size());
        TestSupport.waitFor(() -> CommMessage.OpenFloatWin && !CommMessage.OpenLoginSwitch);
    }

    @Test
    public void replyNotJsonOrNoExternalStorageCrashesNothing() throws Exception {
        SdkGame g = SdkGame.start(server);
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads report crashes into the list instead of ending the run; the old
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            server.replyNext("get_gdt_conf.php", "<html>busy</html>");
            server.switches.putAll(Map.of("floatwin_img_switch", "1", "logout_interface_status", "1"));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
            g.init();
            TestSupport.waitFor(() -> CommMessage.isCustomDialog);
            // A short pause lets threads still running after the dialog shows fail into the list.
            Thread.sleep(300);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void crashIsCaughtAndReportedOnTheNextInit() throws Exception {
        SdkGame g = SdkGame.start(server);
        MobileSignHelper.updateKeyValue("iscrash", "0");
        // The SDK's installed handler is called directly, as a crash on this thread would call it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in game"));
        assertEquals("1", MobileSignHelper.getValueForKey("iscrash"));

        // The next init uploads the saved crash text and clears the flag.
        g.init();
        TestSupport.waitFor(() -> server.uploads().stream().anyMatch(u -> u.path.endsWith("report_gamehubsdk.php")));
        PlatformServer.Upload report = server.uploads().stream().filter(u -> u.path.endsWith("report_gamehubsdk.php")).findFirst().get();
        assertTrue(new String(report.file, StandardCharsets.UTF_8).contains("boom in game"));
        assertEquals("0", MobileSignHelper.getValueForKey("iscrash"));
    }
}
