/*
 * Drives the plug-in host's failure paths against a started ForumServer. The tests edit its data
 * and count lines in its request log. They wait with waitFor, which idles the main looper until a
 * condition holds. The first test breaks plug-in 300001's root class name and expects two info
 * requests before the retry tip appears. It then restores the name and taps retry. The second test
 * sends a clicked push of type 13 for an unknown plug-in and expects a toast and a request to that
 * plug-in's pv path, with nothing opened.
 */
package com.xiaomi.bbs.plugin;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import forumserver.ForumServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The host's answers to a root class that won't load, and the silent check of a v2 plug-in the server doesn't know. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PluginFailureTest {

    /**
     * Checks done up to 200 times, idling the main looper and sleeping 25 ms between checks, which
     * is about five seconds of sleep in all. On timeout it returns without failing, so the
     * caller's asserts report it. The last idle runs tasks posted after the final check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long infoRequests(ForumServer server) {
        synchronized (server.log) {
            // The stream runs while holding the log's lock, so a line appended during the count
            // cannot disturb the iteration.
            return server.log.stream().filter(l -> l.contains("/bbsapp/forum/submodule")).count();
        }
    }

    /** A failed class load clears the package and loads once more by itself; failing again, it shows the retry tip, whose retry loads the fixed root. */
    @Test
    public void aRootClassThatWontLoadIsRetriedOnceThenTheRetryTipLoadsItAgain() throws Exception {
        ForumServer server = ForumServer.start();
        JsonObject p = null;
        // p stays null if no record has id 300001, and the following get then throws.
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("plugins")) {
            if (e.getAsJsonObject().get("id").getAsString().equals("300001")) p = e.getAsJsonObject();
        }
        String root = p.get("root").getAsString();
        // Count taken before the open, so the assert below counts only the requests this test
        // causes.
        long before = infoRequests(server);
        PluginActivityRoot activity;
        // Appending Missing makes the server hand out a root class name that the package cannot
        // load.
        p.addProperty("root", root + "Missing");
        try {
            Intent intent = new UIHelper.PluginBuilder("300001", 3).build(RuntimeEnvironment.getApplication());
            activity = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
            View tip = activity.findViewById(R.id.browser_progress_tainer);
            waitFor(() -> tip.getVisibility() == View.VISIBLE);
            assertFalse(activity.pluginShown);
            // Two requests: the first open plus the one automatic reload after the package is
            // cleared.
            assertEquals(2, infoRequests(server) - before);
            assertEquals(activity.getString(R.string.try_again), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        } finally {
            // Restored in finally so a failing assert still leaves the shared server data intact;
            // the retry below needs the real name.
            p.addProperty("root", root);
        }

        tap(activity.findViewById(R.id.button));
        waitFor(() -> activity.pluginShown);
        assertTrue(activity.pluginShown);
        // The fragment in android.R.id.primary must be of the restored root class, so the retry
        // loaded with the corrected name.
        assertEquals(root, activity.getSupportFragmentManager().findFragmentById(android.R.id.primary).getClass().getName());
    }

    /** A push asking for a silent check (type 13) sends the v2 info request; with no such plug-in on the server, the check's own toast, and nothing opens. */
    @Test
    public void theSilentCheckOfAPluginTheServerDoesntHoldTellsSoAndOpensNothing() throws Exception {
        ForumServer server = ForumServer.start();
        // Only log lines after this index are searched later.
        int logged = server.log.size();
        Application app = RuntimeEnvironment.getApplication();
        // The data field is a JSON string nested inside the message JSON, so its quotes are
        // escaped twice. The URI names plug-in 14 under the v4 submodule path.
        Intent push = new Intent(PushMessageReceiver.ACTION).putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("{\"type_id\":\"13\",\"data\":\"{\\\"extra_plugin_id\\\":\\\"1400001\\\","
                        + "\\\"extra_plugin_uri\\\":\\\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/14\\\"}\"}", "mibbs", null, true));
        app.sendBroadcast(push);
        waitFor(() -> "插件信息获取失败!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("插件信息获取失败!", ShadowToast.getTextOfLatestToast());
        synchronized (server.log) {
            // The request must reach the pv path under plugin 14, the one named in the pushed URI.
            assertTrue(server.log.subList(logged, server.log.size()).stream().anyMatch(l -> l.contains("/plugin/14/pv/")));
        }
        // The failed check starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
