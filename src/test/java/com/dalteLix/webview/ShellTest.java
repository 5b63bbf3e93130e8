/*
 * Robolectric tests of the H5 shell, BrowserActivity, started with mounted external storage, a
 * connected LTE mobile network and a running PlatformServer, with the activity's WebView looked up
 * once the main looper has run the start-up work. The tests cover four things. A splash dialog
 * shows load progress until the game page finishes, and start-up log lines go to the logback file.
 * Files under the CDN URL are served from packaged assets. Each function of the page's
 * "PlatformInterface" bridge answers through a CallScriptFunc evaluation. LoggerUtil uploads the
 * log file to the server.
 */
package com.dalteLix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dalteLix.webview.utils.WebViewJavaScriptFunction;
import com.obvifen.commonsdk.QCentroSDK;
import com.telrirex.LoggerUtil;
import com.telrirex.PlatformInterfaceDelegation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;
import support.TestSupport;

/** The H5 shell as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Started fresh for each test and stopped in tearDown, so requests and uploads seen by one
     * test never come from another.
     */
    private PlatformServer server;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Storage and network state are set before the activity is built, so start-up and later
        // bridge calls see a mounted card and a 4G mobile connection; GetNetWorkType then answers
        // "4g" and only Is4GConnected answers "true".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = PlatformServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        // Runs the tasks queued on the main thread during setup, such as the first page load and
        // the splash, before any test inspects the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        webView = TestSupport.findWebView(activity.getWindow().getDecorView());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page's call through the registered JavaScript interface; returns what reached the page. */
    private JSONObject call(String func, String data) throws Exception {
        // Builds the message the page would send, with the callback named "cb_" plus the function,
        // and calls the bridge directly; idling the main looper lets any answer queued there reach
        // evaluateJavascript before it is read.
        ShadowWebView shadow = shadowOf(webView);
        WebViewJavaScriptFunction bridge = (WebViewJavaScriptFunction) shadow.getJavascriptInterface("PlatformInterface");
        bridge.onJsFunctionCalled(new JSONObject().put("func", func).put("data", data).put("callback", "cb_" + func).toString());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadow.getLastEvaluatedJavascript();
        // The answer must be wrapped exactly as CallScriptFunc(...); for "CallScriptFunc({...})"
        // the substring from index 15 to length minus 1 leaves the bare JSON object.
        assertTrue(js, js.startsWith("CallScriptFunc(") && js.endsWith(")"));
        JSONObject answer = new JSONObject(js.substring("CallScriptFunc(".length(), js.length() - 1));
        // The callback must come back unchanged, so the page can match the answer to its request.
        assertEquals("cb_" + func, answer.getString("callback"));
        return answer;
    }

    @Test
    public void startUpShowsSplashUntilGamePageLoadsAndLogs() throws Exception {
        assertEquals("http://game.xxssl.example/index.html", shadowOf(webView).getLastLoadedUrl()); // gameUrl of assets/gameinfo.json
        // The most recent dialog is the splash, and it must still be up before any load progress
        // arrives.
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // Progress reported to the chrome client is copied to the splash's progress bar, 60 in, 60
        // shown.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, splash.mPageLoadingProgressBar.getProgress());
        // Finishing the loaded URL is what dismisses the splash.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(splash.isShowing());

        File log = TestSupport.logbackFile();
        // The log lives in the app's files directory under logback, named after the package.
        assertTrue(log.getPath(), log.getPath().endsWith("/files/logback/" + activity.getPackageName() + ".log"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("logback works fine"));
        assertTrue(text, text.contains("X5Init "));
    }

    @Test
    public void smallPackageFilesAreServedFromAssets() throws Exception {
        // The query "?v=3" does not stop the match, so the asset is looked up by path alone.
        WebResourceResponse hit = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                request("http://cdn.xxssl.example/version.json?v=3")); // under cdnUrl, in assets/cache
        assertEquals("application/json", hit.getMimeType());
        // Both sides go through JSONObject so the asset file's spacing and line breaks do not
        // affect the comparison.
        assertEquals(new JSONObject("{\"version\":1}").toString(),
                new JSONObject(new String(hit.getData().readAllBytes(), StandardCharsets.UTF_8)).toString());
        // not in the small package, or not under cdnUrl: left to the network
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://cdn.xxssl.example/missing.png")));
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://other.example/version.json")));
    }

    /**
     * A minimal GET sub-resource request with no headers; only the URL varies between the calls
     * above.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void pageCallsEveryRegisteredFunctionAndGetsItsAnswer() throws Exception {
        // A static field set before any call; GetNotchLength answers it as Float text, so 42f
        // gives "42.0".
        PlatformInterfaceDelegation.sNotchLengthFloat = 42f;
        Map<String, String> expected = new HashMap<>();
        expected.put("GetPackageName", activity.getPackageName());
        expected.put("GetPlatForm", "android");
        expected.put("GetSdkVersion", "35");
        expected.put("GetDeviceModel", android.os.Build.MODEL);
        expected.put("GetNetWorkType", "4g");
        expected.put("IsWifiConnected", "false");
        expected.put("Is2GConnected", "false");
        expected.put("Is3GConnected", "false");
        expected.put("Is4GConnected", "true");
        expected.put("GetVersionName", "1.0");
        expected.put("GetPlatformId", "1001");
        expected.put("GetDitchId", "2001");
        expected.put("GetNotchLength", "42.0");
        expected.put("OpenWebus", "");
        expected.put("SetHistoricalTreasure", "");
        // The device id cannot be known in advance, so it is read first and GeStaticDeviceId must
        // then return the same non-empty value.
        String deviceId = call("GetDeviceId", "").getString("data");
        assertFalse(deviceId.isEmpty());
        expected.put("GeStaticDeviceId", deviceId);
        for (Map.Entry<String, String> e : expected.entrySet()) {
            // OpenWebus needs a JSON object with a uid; every other function gets "treasure",
            // which is how SetHistoricalTreasure's value is checked below.
            String data = e.getKey().equals("OpenWebus") ? "{\"uid\":\"7\"}" : "treasure";
            assertEquals(e.getKey(), e.getValue(), call(e.getKey(), data).getString("data"));
        }
        // with GetDeviceId, all 17; OpenWebus is followed in ServiceTest, the treasure reaches the common SDK
        assertEquals("treasure", ReflectionHelpers.getField(QCentroSDK.getInstance(), "historicalTreasure"));
        // an unknown name answers "", bad JSON for OpenWebus is logged and answers ""
        assertEquals("", call("NoSuchFunc", "").getString("data"));
        assertEquals("", call("OpenWebus", "not json").getString("data"));
    }

    @Test
    public void uploadLogFilePostsTheLogFile() throws Exception {
        // Logging is configured again first, so the line written next lands in the file that the
        // upload sends.
        TestSupport.reconfigureLogback();
        LoggerUtil.getInstance().info("line for upload {}", 1);
        LoggerUtil.uploadLogFile(activity, "ditch7", "player7", server.url("/log/upload.php"));
        // The upload runs off the test thread; this waits until the server has received a request
        // on the upload path.
        TestSupport.waitFor(() -> server.last("/log/upload.php", null) != null);
        // The first upload to that path; the ditch and player names arrive as form fields and the
        // file under the field "log".
        PlatformServer.Upload up = server.uploads().stream().filter(u -> u.path.equals("/log/upload.php")).findFirst().get();
        assertEquals("ditch7", up.fields.get("ditch_name"));
        assertEquals("player7", up.fields.get("platUserName"));
        assertEquals("log", up.fileField);
        assertTrue(new String(up.file, StandardCharsets.UTF_8).contains("line for upload 1"));
    }
}
