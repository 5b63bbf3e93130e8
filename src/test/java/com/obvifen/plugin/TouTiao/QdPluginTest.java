/*
 * Drives QdPlugin as the common SDK would: onCreate with an app config and a BinderLayer, then
 * register, two order checks, resume and pause. It checks that TeaAgent got the config, the debug
 * flag and the lifecycle calls, and that EventUtils recorded exactly two events.
 */
package com.obvifen.plugin.TouTiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvifen.commonsdk.BinderLayer;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in driven as its host, the common SDK, drives it. */
@RunWith(RobolectricTestRunner.class)
public class QdPluginTest {

    @Test
    public void lifecycleAndEventsReachTeaAgent() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QdPlugin plugin = new QdPlugin();
        // TeaAgent and EventUtils keep static counts for the whole process, so the test compares
        // against values taken here rather than against zero.
        int resumes = TeaAgent.resumeCount, pauses = TeaAgent.pauseCount, events = EventUtils.events.size();

        // AppId arrives as the text "164992" and must reach the config as the int aid.
        plugin.onCreate(game, new BinderLayer(), Map.of("AppName", "game", "Channel", "toutiao", "AppId", "164992"));
        plugin.register();
        plugin.checkOrderStatus(new HashMap<>(Map.of("money", "6")));
        plugin.checkOrderStatus(new HashMap<>()); // no money: no purchase event
        plugin.onResume();
        plugin.onPause();

        assertSame(game, TeaAgent.config.context);
        assertEquals("game", TeaAgent.config.appName);
        assertEquals("toutiao", TeaAgent.config.channel);
        assertEquals(164992, TeaAgent.config.aid);
        assertTrue(TeaAgent.debug);
        // Only events added by this test; the order is register, then the single purchase.
        List<String> sent = EventUtils.events.subList(events, EventUtils.events.size());
        assertEquals(2, sent.size());
        assertEquals("register method=mobile success=true", sent.get(0));
        // The purchase carries number=1 and the amount from the "money" entry, 6 here.
        assertTrue(sent.get(1), sent.get(1).startsWith("purchase ") && sent.get(1).contains("number=1") && sent.get(1).endsWith("success=true amount=6"));
        assertEquals(resumes + 1, TeaAgent.resumeCount);
        assertEquals(pauses + 1, TeaAgent.pauseCount);
        assertSame(game, TeaAgent.lastContext);
    }
}
