/*
 * Starts WindowServer the way a game does, through the package manager and startService, then
 * creates it with the intent that was actually started. It finds the floating view the service
 * added to the window manager, taps its label and checks that the window moved under the finger
 * and that a toast appeared. Destroying the service must remove that view again.
 */
package cn.obvifen.sdk.floatwind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.obvifen.sdk.common.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.TestSupport;

/** WindowServer, started by a game through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class WindowServerTest {

    @Test
    public void itsFloatingViewFollowsTheFingerToastsOnATapAndGoesOnDestroy() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent start = new Intent(game, WindowServer.class);
        // A non-null result means the manifest declares the service, so a game can start it
        // without extra setup.
        assertNotNull(game.getPackageManager().resolveService(start, 0));
        game.startService(start);
        ServiceController<WindowServer> service = Robolectric.buildService(WindowServer.class,
                shadowOf(game.getApplication()).getNextStartedService()).create();

        ShadowWindowManagerImpl wm = Shadow.extract(game.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // The service's view is taken to be the newest one added, since the activity's own window
        // was added before the service was created.
        View floating = wm.getViews().get(wm.getViews().size() - 1);
        View label = floating.findViewById(ResUtil.getId(game, "percentTv"));
        assertTrue(label.isShown());

        TestSupport.touch(label, MotionEvent.ACTION_DOWN, 300, 400);
        TestSupport.touch(label, MotionEvent.ACTION_UP, 300, 400);
        // Runs the posted main-thread work, such as the toast, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floating.getLayoutParams();
        // The window is centred on the finger: with a 100×60 label, x = 300 − 50 = 250 and y = 400
        // − 30 − 25 = 345, so y also carries a fixed 25-pixel lift.
        assertEquals(300 - label.getMeasuredWidth() / 2, lp.x);
        assertEquals(400 - label.getMeasuredHeight() / 2 - 25, lp.y);
        assertEquals("onClick", ShadowToast.getTextOfLatestToast());

        service.destroy();
        assertFalse(wm.getViews().contains(floating));
    }
}
