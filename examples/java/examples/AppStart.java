/*
 * Runs the app's launch activity under Robolectric with native graphics and records what comes up.
 * The test starts PlatformServer, builds and sets up BrowserActivity, drains the main looper, then
 * prints the last URL its WebView loaded and whether a dialog is showing. save renders whichever
 * window is on top to a PNG, and SdkStart reuses it for its own capture. The server is stopped in
 * a finally block, so an exception in the middle does not leave it running.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalteLix.webview.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import support.TestSupport;

/**
 * The app's start on Robolectric as its host: APPAplication and BrowserActivity as the manifest
 * declares them, the platform stand-in up behind the JVM proxy. Prints what the screen holds and
 * saves target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            // Runs the work that setup posted to the main looper; without it the splash dialog and
            // the WebView load may not have happened yet.
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = TestSupport.findWebView(activity.getWindow().getDecorView());
            // The most recent dialog Robolectric recorded, or null when none was created.
            Dialog splash = ShadowDialog.getLatestDialog();
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("Splash showing: " + (splash != null && splash.isShowing()));
            // The splash window sits above the activity, so it is captured while showing;
            // otherwise the activity's own decor view is drawn.
            save(splash != null && splash.isShowing() ? splash.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                    new File("target/app-start.png"));
        } finally {
            server.stop();
        }
    }

    /** Draws a window's decor view into a PNG. */
    public static void save(View root, File png) throws Exception {
        // A view that has not been laid out reports 0, so 1080 x 1920 is used in its place; e.g. a
        // root 720 wide and 0 high draws at 720 x 1920.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        // Measuring and laying out at exactly that size gives every child its bounds before the
        // draw; without it the image may come out empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent directory (target/ for both callers) so the output stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }
}
