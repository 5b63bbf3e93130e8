package cn.obvifen.sdk.floatwind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.SdkGame;
import support.TestSupport;

/** The float window as a game drives it through QdSdkManager. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private PlatformServer server;
    private SdkGame g;
    private Activity game;
    private Application app;
    /**
     * Set only once a test runs the float service; tearDown destroys it only when set, so a test
     * that never starts the service leaves it null.
     */
    private ServiceController<FloatWindowService> service;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // SdkGame.start takes the server, so the server has to be running first.
        g = SdkGame.start(server);
        game = g.game;
        app = game.getApplication();
        // The SDK shows the ball only while the game's package is the top task, so every test
        // begins with the game on top.
        onTop(game.getPackageName());
    }

    @After
    public void tearDown() throws Exception {
        // Pause and hide come before the service is destroyed and the server stopped, so no ball
        // stays on screen into the next test.
        QdSdkManager.getInstance().onPause();
        QdSdkManager.getInstance().hideFloat(game);
        if (service != null) service.destroy();
        server.stop();
        // Stops countdowns left by SDK screens, so none of them runs into the next test.
        TestSupport.stopCountdowns();
    }

    /** The package whose task the system reports on top. */
    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, pkg + ".Main");
        // Robolectric's ActivityManager reports exactly the tasks set here; a single task makes
        // pkg the top one.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /** The system runs the float service the SDK started. */
    private void runFloatService() {
        // Robolectric records a started service without running it, so the test builds the service
        // from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) means no flags and start id 1.
        service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
    }

    /** Logged in, the ball on screen; returns the ball. */
    private View showBall() {
        g.oneKeyLogin();
        QdSdkManager.getInstance().showFloat(game);
        runFloatService();
        // The ball is added to the window later, not during showFloat, so this waits rather than
        // asserts.
        TestSupport.waitFor(MyWindowManager::isWindowShowing);
        // mRedpoint sits inside the ball's layout, so its root view is the ball itself.
        return FloatWindowView.mRedpoint.getRootView();
    }

    private static void tap(View ball) {
        // A down and an up at the same point, with no move between them, counts as a tap rather
        // than a drag.
        TestSupport.touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.touch(ball, MotionEvent.ACTION_UP, 10, 10);
    }

    /** Taps the ball; returns the float page it opened. */
    private FloatWebView openPage(View ball) {
        tap(ball);
        Dialog page = ShadowDialog.getLatestDialog();
        // This check is what makes the cast below safe to use.
        assertTrue(page instanceof FloatWebView && page.isShowing());
        return (FloatWebView) page;
    }

    private static WebView webView(Dialog page) {
        return TestSupport.findWebView(page.getWindow().getDecorView());
    }

    private static FloatWebView.Cfloatwindow bridge(Dialog page) {
        // The page registers its bridge under "Cfloatwindow", the same name the injected
        // DownLoadFileToC script calls.
        return (FloatWebView.Cfloatwindow) shadowOf(webView(page)).getJavascriptInterface("Cfloatwindow");
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ballShowsAfterLoginWhileGameIsOnTopAndDocksAfterDrag() {
        // showFloat comes before login here, so the ball has to wait for the login and appear only
        // after it.
        QdSdkManager.getInstance().showFloat(game);
        runFloatService();
        g.oneKeyLogin();
        TestSupport.waitFor(MyWindowManager::isWindowShowing);
        View ball = FloatWindowView.mRedpoint.getRootView();
        assertTrue(ball.isAttachedToWindow());
        WindowManager.LayoutParams lp = MyWindowManager.floatWindowParams;
        // The ball dims to half alpha only once it rests, so this has to wait.
        TestSupport.waitFor(() -> lp.alpha == 0.5f);
        // Docked, x is 75 less two thirds of viewHeight, multiplied before dividing: with
        // viewHeight 61 that is 75 − 122/3 = 75 − 40 = 35.
        assertEquals(75 - FloatWindowView.viewHeight * 2 / 3, lp.x);

        // dragged near the bottom, it slides to the bottom edge and dims
        DisplayMetrics dm = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(dm);
        TestSupport.touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.touch(ball, MotionEvent.ACTION_MOVE, 160, dm.heightPixels - 50);
        // While it is being dragged, the ball is fully opaque.
        assertEquals(1f, lp.alpha, 0f);
        TestSupport.touch(ball, MotionEvent.ACTION_UP, 160, dm.heightPixels - 50);
        // Bottom docking gives y = heightPixels − viewHeight/3; for example 800 − 60/3 = 780.
        TestSupport.waitFor(() -> lp.alpha == 0.5f && lp.y == dm.heightPixels - FloatWindowView.viewHeight / 3);
        // 150 is the move's 160 less the 10 at which the finger first touched the ball.
        assertEquals(150, lp.x);

        // with a navigation bar (at the bottom in portrait) a ball dragged right docks on the screen's right edge
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        TestSupport.touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.touch(ball, MotionEvent.ACTION_MOVE, dm.widthPixels - 60, 200);
        TestSupport.touch(ball, MotionEvent.ACTION_UP, dm.widthPixels - 60, 200);
        // Right docking gives x = widthPixels − viewWidth/3; for example 480 − 60/3 = 460.
        TestSupport.waitFor(() -> lp.alpha == 0.5f && lp.x == dm.widthPixels - FloatWindowView.viewWidth / 3);

        // another app on top: the ball goes; the game back: it returns
        onTop("com.other.app");
        // The ball reacts to a change of top task later, not at once.
        TestSupport.waitFor(() -> !MyWindowManager.isWindowShowing());
        onTop(game.getPackageName());
        TestSupport.waitFor(MyWindowManager::isWindowShowing);

        QdSdkManager.getInstance().hideFloat(game);
        // hideFloat stops the service, and the ball must already be gone without any wait.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MyWindowManager.isWindowShowing());
    }

    @Test
    public void tapOpensTheFloatPageAndClosingItBringsTheBallBack() {
        View ball = showBall();
        WindowManager.LayoutParams lp = MyWindowManager.floatWindowParams;
        TestSupport.waitFor(() -> lp.alpha == 0.5f);
        // The resting spot is kept so the test can check the ball returns there.
        int x = lp.x, y = lp.y;
        FloatWebView page = openPage(ball);
        // The ball is off screen for as long as the page is open.
        assertFalse(MyWindowManager.isWindowShowing());

        WebView web = webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.user.example/floatwin/index.php?"));
        assertTrue(url, url.contains("plat_user_name=" + CommMessage.sOnekeyUs));
        // Robolectric fires no page callbacks on its own; finishing the page is what loads the
        // download script.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("function DownLoadFileToC(downurl,filetype){Cfloatwindow.downloadfile(downurl,filetype);}"));

        bridge(page).finish();
        TestSupport.waitFor(() -> !page.isShowing() && MyWindowManager.isWindowShowing());
        // Closing the page reuses the ball's own params object, which is why x and y come back
        // unchanged.
        assertSame(lp, MyWindowManager.turnWindowParams);
        assertEquals(x, lp.x);
        assertEquals(y, lp.y);

        // without a network the tap only tells the player
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(FloatWindowView.mRedpoint.getRootView());
        assertTrue(MyWindowManager.isWindowShowing());
        // No new page opens, so the latest dialog is still the closed one.
        assertSame(page, ShadowDialog.getLatestDialog());
        assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCallsReachTheirTargets() throws Exception {
        FloatWebView page = openPage(showBall());
        FloatWebView.Cfloatwindow js = bridge(page);

        js.copyPackageNumber("GIFT-7");
        assertEquals("GIFT-7", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        js.spaceRedPoint("1");
        js.switchRedPoint("1");
        js.spaceRedPoint("0");
        // Order matters: spaceRedPoint("0") after switchRedPoint("1") still leaves the module at 2
        // and the red point on.
        assertEquals(2, FloatWebView.redpointModule);
        assertTrue(CommMessage.isOpenRedPoint());
        // Only switchRedPoint("0") turns both the module and the red point off.
        js.switchRedPoint("0");
        assertEquals(0, FloatWebView.redpointModule);
        assertFalse(CommMessage.isOpenRedPoint());

        js.contactmobile("10086");
        // nextActivity takes the started activities in order, so each call here pairs with the
        // bridge call just before it.
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        js.openmqq("12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", nextActivity().getDataString());
        js.BindMobile(CommMessage.sOnekeyUs);
        assertEquals(ServerBindMobileActivity.class.getName(), nextActivity().getComponent().getClassName());

        String user = CommMessage.sOnekeyUs;
        js.resetpassword(user, "newpass7");
        // The reset password is stored on the local account with the same name.
        assertTrue(AccountHelper.getLocalAccountsAsArrayList(true).stream().anyMatch(a -> a.username.equals(user) && a.password.equals("newpass7")));

        // the detail browser: back, refresh, close
        js.openBrowser("http://news.example/a.html");
        Intent detail = nextActivity();
        assertEquals("http://news.example/a.html", detail.getStringExtra("custombrowserurl"));
        ActivityController<FloatWindowActivityDetail> browser = Robolectric.buildActivity(FloatWindowActivityDetail.class, detail).setup();
        WebView dweb = TestSupport.findWebView(browser.get().getWindow().getDecorView());
        assertEquals("http://news.example/a.html", shadowOf(dweb).getLastLoadedUrl());
        // Two history entries give goBack somewhere to go; the shadow only counts the calls.
        shadowOf(dweb).pushEntryToHistory("http://news.example/a.html");
        shadowOf(dweb).pushEntryToHistory("http://news.example/b.html");
        browser.get().findViewById(ResUtil.getId(game, "float_activitydetail_back")).performClick();
        browser.get().findViewById(ResUtil.getId(game, "float_activitydetail_refresh")).performClick();
        assertEquals(1, shadowOf(dweb).getGoBackInvocations());
        assertEquals(1, shadowOf(dweb).getReloadInvocations());
        browser.get().findViewById(ResUtil.getId(game, "float_activitydetail_close")).performClick();
        assertTrue(browser.get().isFinishing());

        // hiding closes the page and stops the ball
        js.hiddenfloatwindow();
        TestSupport.waitFor(() -> !page.isShowing());
        // Hiding stops the float service as well.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MyWindowManager.isWindowShowing());
    }

    @Test
    public void changeUserLogsOutAndOpensTheLoginDialog() {
        FloatWebView page = openPage(showBall());
        // Cleared, so the wait below sees the dialog that changeuser opens and not one left over
        // from the login.
        CommMessage.loginViewDialog = null;
        bridge(page).changeuser();
        TestSupport.waitFor(() -> !page.isShowing() && CommMessage.loginViewDialog != null && CommMessage.loginViewDialog.isShowing());
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void photoPickedForThePageReachesIt() throws Exception {
        FloatWebView page = openPage(showBall());
        WebView web = webView(page);
        List<Uri[]> chosen = new ArrayList<>();
        // Each answer is appended, so chosen.get(n) is the answer to the nth chooser.
        ValueCallback<Uri[]> callback = chosen::add;
        // true means the page handles the chooser itself and must answer the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent upload = nextActivity();
        assertEquals(UploadPhotoActivity.class.getName(), upload.getComponent().getClassName());

        ActivityController<UploadPhotoActivity> picker = Robolectric.buildActivity(UploadPhotoActivity.class, upload).setup();
        picker.get().findViewById(ResUtil.getId(game, "tv_photograph")).performClick();
        Intent album = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked photo arrives as a one-element array.
        assertArrayEquals(new Uri[] {photo}, chosen.get(0));
        assertTrue(picker.get().isFinishing());
        // After answering, the picker finishes and the stored callback is cleared.
        assertNull(FloatWebView.getmUploadMessage());

        // cancelled: the page gets an empty answer
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        picker = Robolectric.buildActivity(UploadPhotoActivity.class, nextActivity()).setup();
        picker.get().findViewById(ResUtil.getId(game, "tv_cancle")).performClick();
        // A cancel here answers Uri.EMPTY, not null.
        assertArrayEquals(new Uri[] {Uri.EMPTY}, chosen.get(1));

        // several images picked come in ClipData only: the first reaches the page
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        picker = Robolectric.buildActivity(UploadPhotoActivity.class, nextActivity()).setup();
        picker.get().findViewById(ResUtil.getId(game, "tv_photograph")).performClick();
        Intent several = new Intent();
        // newRawUri puts the images in ClipData only; the result's getData stays null.
        several.setClipData(ClipData.newRawUri("", photo));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
        shadowOf(picker.get()).receiveResult(shadowOf(picker.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[] {photo}, chosen.get(2));

        // back answers as cancel; so does the camera when no image folder can be made
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Robolectric.buildActivity(UploadPhotoActivity.class, nextActivity()).setup().get().onBackPressed();
        assertArrayEquals(new Uri[] {Uri.EMPTY}, chosen.get(3));
        // External storage is a plain file rather than a folder, so no image folder can be created
        // under it.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", ".file"));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        picker = Robolectric.buildActivity(UploadPhotoActivity.class, nextActivity()).setup();
        picker.get().findViewById(ResUtil.getId(game, "tv_camera")).performClick();
        assertArrayEquals(new Uri[] {Uri.EMPTY}, chosen.get(4));
    }

    @Test
    public void detailBrowsersChooserAnswersPicksShotsAndCancels() throws Exception {
        // The extra carries the same key that openBrowser fills in.
        Intent detail = new Intent(app, FloatWindowActivityDetail.class).putExtra("custombrowserurl", "http://news.example/a.html");
        ActivityController<FloatWindowActivityDetail> c = Robolectric.buildActivity(FloatWindowActivityDetail.class, detail).setup();
        WebView web = TestSupport.findWebView(c.get().getWindow().getDecorView());
        List<Uri[]> chosen = new ArrayList<>();
        Uri photo = Uri.parse("content://media/external/images/media/7");

        // several images picked come in ClipData only: the first reaches the page
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        Intent several = new Intent();
        several.setClipData(ClipData.newRawUri("", photo));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[] {photo}, chosen.get(0));

        // the camera's shot comes back without data; a cancel as nothing
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        Intent chooser = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The camera intent sits two levels deep: the first initial intent of the intent wrapped
        // in EXTRA_INTENT.
        Intent camera = (Intent) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        shadowOf(c.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // OK with no data means the camera shot, which is answered with the camera's EXTRA_OUTPUT
        // address.
        assertArrayEquals(new Uri[] {camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen.get(1));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancel here answers null, unlike the float page's picker, which answers Uri.EMPTY.
        assertNull(chosen.get(2));

        // recreated while the chooser was open, the result has no page to answer
        shadowOf(c.recreate().get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        // The recreated activity holds no pending callback, so nothing is appended.
        assertEquals(3, chosen.size());

        // no image folder: the chooser offers the gallery only
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", ".file"));
        // recreate built a new activity, so its WebView has to be looked up again.
        web = TestSupport.findWebView(c.get().getWindow().getDecorView());
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        chooser = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // No initial intents means no camera, only the gallery.
        assertEquals(0, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void redPointFollowsTheServersPoll() {
        g.oneKeyLogin();
        server.switches.put("floatwin_module", "2");
        // With a player logged in, onResume starts the float service, which the next line runs.
        QdSdkManager.getInstance().onResume();
        runFloatService();
        TestSupport.waitFor(() -> MyWindowManager.isWindowShowing() && FloatWindowView.mRedpoint.getVisibility() == View.VISIBLE);
        // The poll is sent with the logged-in player's name.
        assertEquals(CommMessage.sOnekeyUs, server.last("check_floatwin_red.php", null).get("plat_user_name"));

        // Pause, then resume, so the poll runs again and sees the new switch value.
        QdSdkManager.getInstance().onPause();
        server.switches.put("floatwin_module", "0");
        QdSdkManager.getInstance().onResume();
        TestSupport.waitFor(() -> FloatWindowView.mRedpoint.getVisibility() == View.INVISIBLE);
        assertFalse(CommMessage.isOpenRedPoint());
    }

    @Test
    public void downloadedPackageOpensTheInstallerAndItsInstallIsReported() throws Exception {
        FileDownloadService.SeparateProcessService downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // FileDownloader binds its separate-process service; Robolectric hands the bind this
        // instance, so downloads run in the test process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                downloads.onBind(new Intent()));
        FloatWebView page = openPage(showBall());
        bridge(page).downloadfile(server.url("/download/game7.apk"), "{\"id\":\"12\",\"pack_name\":\"com.example.game7\"}");

        TestSupport.waitWithClock(() -> {
            // peek rather than take, so the installer intent is still there for nextActivity
            // below.
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent install = nextActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file handed to the installer holds exactly the server's bytes.
        assertArrayEquals(PlatformServer.download("/download/game7.apk"), Files.readAllBytes(apk.toPath()));

        // an install the page did not download is not reported; the downloaded one is (state 5)
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game7")));
        TestSupport.waitFor(() -> server.last("check_floatwin_game.php", null) != null && "5".equals(server.last("check_floatwin_game.php", null).get("state")));
        assertEquals("12", server.last("check_floatwin_game.php", null).get("id"));
        // Exactly one state-5 report, because the other package's install adds none.
        assertEquals(1, server.requests().stream().filter(r -> "5".equals(r.get("state"))).count());
    }
}
