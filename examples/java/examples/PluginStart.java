package examples;

import android.app.Activity;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.plugin.TouTiao.QdPlugin;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The TouTiao plug-in on Robolectric, with this class doing its host's (the common SDK's) part:
 * create it, onCreate with its config map, register, checkOrderStatus, onResume / onPause. Prints
 * what the TeaAgent stand-in was given.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

    @Test
    public void start() {
        // A plain Robolectric Activity is the game Activity the plug-in receives.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QdPlugin plugin = new QdPlugin();
        System.out.println("Plug-in: " + plugin.getDescription() + " (type " + plugin.getType() + ")");
        // The calls follow the host's order: onCreate with the config map, register,
        // checkOrderStatus, then onResume and onPause. Map.of rejects null values and duplicate
        // keys.
        plugin.onCreate(game, new BinderLayer(), Map.of("AppName", "xxssl", "Channel", "toutiao", "AppId", "164992"));
        plugin.register();
        plugin.checkOrderStatus(Map.of("money", "6"));
        plugin.onResume();
        plugin.onPause();
        // These TeaAgent fields are static, so their values carry over from anything else that
        // drove the plug-in in the same JVM.
        System.out.println("TeaAgent config: " + TeaAgent.config + ", debug=" + TeaAgent.debug);
        System.out.println("TeaAgent onResume x" + TeaAgent.resumeCount + ", onPause x" + TeaAgent.pauseCount
                + ", context " + TeaAgent.lastContext.getClass().getSimpleName());
        for (String event : EventUtils.events) {
            System.out.println("TeaAgent event: " + event);
        }
    }
}
