package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.utils.CommMessage;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PlatformServer;

/** A game Activity that has called QdSdkManager.init, and logs in through the SDK's dialog. */
public final class SdkGame {
    private SdkGame() {
    }

    /** The game starts and calls init; returns once init's requests reached the server. */
    public static Activity start(PlatformServer server) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the SDK's statics outlive a test in this JVM: start each one logged out
        CommMessage.havedlogin = false;
        CommMessage.loginViewDialog = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QdSdkManager.getInstance().init(game, "101", "201", "key101", "1", "game", "", "0", true, null);
        TestSupport.waitFor(() -> server.last("webus_status.php", null) != null && server.last("channel_conf_switch.php", null) != null
                && CommMessage.getFloatStatus() == "1".equals(server.switches.get("floatwin_status")));
        // and as a fresh install: no saved accounts, so login opens the main screen
        DBHelper.getInstance(game).deleteAllAccounts();
        return game;
    }

    /**
     * As TestSupport.waitFor, and lets the main looper's clock run on meanwhile, for work posted with a delay
     * (FileDownloader hands its callbacks to the main thread in 10 ms batches).
     */
    public static void waitWithClock(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /** The game calls login; the player takes the dialog's one-key login. */
    public static void oneKeyLogin(Activity game) {
        QdSdkManager.getInstance().login(game, (code, msg, result) -> { });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(ResUtil.getId(game, "onekeyregister")).performClick();
        TestSupport.waitFor(() -> CommMessage.isHavedlogin());
    }
}
