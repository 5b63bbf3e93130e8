package examples;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PlatformServer;
import support.TestSupport;

/**
 * The channel SDK's example on Robolectric as its host: the platform stand-in up behind the JVM
 * proxy, GameActivity calls init, then login. Prints what the login dialog shows and saves
 * target/sdk-login.png of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkStart {

    @Test
    public void start() throws Exception {
        // Storage is reported as mounted before the game's Activity starts, so init sees external
        // storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlatformServer server = PlatformServer.start();
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            // The login dialog and the game config request both finish asynchronously after setup.
            // This waits for both.
            TestSupport.waitFor(() -> CommMessage.loginViewDialog != null && CommMessage.loginViewDialog.isShowing()
                    && server.last("get_game_config.php", null) != null);
            Dialog dialog = CommMessage.loginViewDialog;
            // The id is looked up by name the way the SDK looks it up. The first child of the
            // content is the page currently shown.
            ViewGroup content = dialog.findViewById(ResUtil.getId(dialog.getContext(), "obvifen_login_content"));
            System.out.println("Login dialog showing: " + content.getChildAt(0).getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
            AppStart.save(dialog.getWindow().getDecorView(), new File("target/sdk-login.png"));
        } finally {
            server.stop();
        }
    }

    /** The texts (or hints) of the shown text views, in layout order. */
    private static void print(View v) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in parentheses. A view with neither prints
            // nothing.
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (!text.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
        }
        // The instanceof test also guards the cast, so views that are not groups never loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }
}
