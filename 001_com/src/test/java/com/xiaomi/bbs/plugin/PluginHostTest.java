/*
 * Exercises the plug-in host end to end. An id is opened through UIHelper.PluginBuilder and its
 * package is stored through PluginLocal. The stored package is replaced when the server's version
 * string changes. The tests also cover the pre-download that building MainActivity sets off, and
 * the retry tip. They edit records in ForumServer's data and restore them in finally blocks.
 * Waiting goes through TestSupport.waitFor, wrapped so that a NullPointerException from a plug-in
 * not yet stored counts as not done.
 */
package com.xiaomi.bbs.plugin;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.BaseMenuEntity;

import forumserver.ForumServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The plug-in host: a plug-in id opens its package from the server, and the retry tip on failure. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PluginHostTest {

    /**
     * Wraps TestSupport.waitFor so predicates may read PluginLocal records that do not exist yet.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        TestSupport.waitFor(() -> waitedOut(done));
    }

    /**
     * Turns a NullPointerException from the predicate into false, for example reading
     * findNativePlugin(id).version before any record is stored. Other exceptions still propagate.
     */
    private static boolean waitedOut(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (NullPointerException e) { // nothing stored yet
            return false;
        }
    }

    /**
     * Sets up the host activity for id and returns once the plug-in shows or the retry container
     * becomes visible, so callers can assert either outcome at once.
     */
    private static PluginActivityRoot open(String id) throws Exception {
        // as the home tab's search entry opens the search plug-in
        Intent intent = new UIHelper.PluginBuilder(id, 3).build(RuntimeEnvironment.getApplication());
        PluginActivityRoot activity = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
        waitFor(() -> activity.pluginShown || activity.findViewById(R.id.browser_progress_tainer).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Picks the record in the server's plugins list whose id field equals id.
     */
    private static JsonObject plugin(String id) {
        return TestSupport.serverRecord("plugins", "id", id);
    }

    @Test
    public void theSearchEntryOpensTheSearchPluginWithItsOwnResources() throws Exception {
        ForumServer.start();
        PluginActivityRoot activity = open("300001");

        assertTrue(activity.pluginShown);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.primary);
        assertEquals("com.xiaomi.bbs.plugin.search.ui.RootFragment", fragment.getClass().getName());
        // While the plug-in shows, the activity answers with PluginResources instead of the host's
        // own resources.
        assertTrue(activity.getResources() instanceof PluginResources);
        assertNotNull(fragment.getView().findViewById(com.xiaomi.bbs.plugin.search.R.id.search_input));
        // the close icon is the host's drawable, looked up by name through the plug-in's resources
        assertNotNull(((ImageView) fragment.getView().findViewById(com.xiaomi.bbs.plugin.search.R.id.search_close)).getDrawable());
        // The downloaded package is kept as a file at the stored record's localPath.
        assertTrue(new File(PluginLocal.getNativePlugin("300001").localPath).isFile());
    }

    @Test
    public void aNewerVersionOnTheServerReplacesTheStoredOneAtTheNextOpen() throws Exception {
        JsonObject p = plugin("300001");
        String before = p.get("version").getAsString();
        try {
            open("300001");
            String oldPath = PluginLocal.getNativePlugin("300001").localPath;
            // Appending 1 makes the server's version string differ from the stored one, so the
            // next open must fetch again.
            p.addProperty("version", before + "1");

            assertTrue(open("300001").pluginShown);
            assertEquals(before + "1", PluginLocal.getNativePlugin("300001").version);
            // Storing the newer version deletes the older package file.
            assertFalse(new File(oldPath).exists());
        } finally {
            p.addProperty("version", before);
        }
    }

    /** MainActivity binds the download service as it starts; once connected, the service pre-downloads. */
    private static void preDownload(BooleanSupplier done) throws Exception {
        // Each call builds a new MainActivity and so sets off another pre-download pass; the test
        // below runs two passes.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(done);
    }

    @Test
    public void thePreDownloadFetchesTheNewerPackagesAheadAndSkipsTheStoredVersions() throws Exception {
        ForumServer server = ForumServer.start();
        JsonObject p = plugin("800001");
        String before = p.get("version").getAsString();
        try {
            // every plug-in of the server's list is stored before the fetches are counted
            preDownload(() -> {
                for (com.google.gson.JsonElement e : server.data.getAsJsonArray("plugins")) {
                    if (PluginLocal.findNativePlugin(e.getAsJsonObject().get("id").getAsString()) == null) return false;
                }
                return true;
            });
            PluginInfo stored = PluginLocal.findNativePlugin("800001");
            assertEquals(before, stored.version);
            // Log size after the first pass, so the count below sees only the second pass's
            // requests.
            int fetched = server.log.size();

            p.addProperty("version", before + "1");
            // Waits for both the new record and the removal of the old package file.
            preDownload(() -> PluginLocal.findNativePlugin("800001").version.equals(before + "1")
                    && !new File(stored.localPath).exists());

            assertEquals(before + "1", PluginLocal.findNativePlugin("800001").version);
            assertFalse(new File(stored.localPath).exists());
            // only the changed plug-in's package is fetched again
            synchronized (server.log) {
                // Exactly one /plugins/ fetch: only 800001's version changed, and the other
                // plug-ins' stored versions still match.
                assertEquals(1, server.log.subList(fetched, server.log.size()).stream().filter(l -> l.contains("/plugins/")).count());
            }
        } finally {
            p.addProperty("version", before);
        }
    }

    /** The user opens the scanner from the home screen as the start's pre-download comes to its package. */
    @Test
    public void theScannerOpenedAsThePreDownloadFetchesItsPackageShowsFromItsOwnPackage() throws Exception {
        ForumServer server = ForumServer.start();
        int logged;
        synchronized (server.log) {
            logged = server.log.size();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the pre-download goes down the server's list: 700001's package comes just before the scanner's
        waitFor(() -> {
            synchronized (server.log) {
                return server.log.subList(logged, server.log.size()).stream().anyMatch(l -> l.endsWith("/plugins/003_xiaomi.apk"));
            }
        });
        // This button opens a popup menu, whose scan entry is then found by its label and clicked.
        tap(main.findViewById(R.id.home_hot_more));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_popup_listview);
        for (int p = 0; p < menu.getAdapter().getCount(); p++) {
            if (main.getString(R.string.home_scan).equals(((BaseMenuEntity) menu.getAdapter().getItem(p)).getName())) {
                // TestSupport.shownRow supplies the row view at position p for the click.
                menu.performItemClick(TestSupport.shownRow(menu, p), p, p);
            }
        }

        // The started intent is opened in the host, and the fragment named ScanFragment is
        // returned. Its preview view uses the zxing plug-in's own R ids, so it must come from that
        // package.
        Fragment scan = TestSupport.openPlugin(shadowOf(main).getNextStartedActivity(), "ScanFragment");
        assertNotNull(scan.getView().findViewById(com.xiaomi.bbs.plugin.zxing.R.id.preview_view));
    }

    @Test
    public void aFailureShowsTheRetryTipAndTheRetryLoadsOnceTheServerAnswers() throws Exception {
        JsonObject p = plugin("300001");
        String pkg = p.get("package").getAsString();
        // A package name the server cannot serve makes the first open fail.
        p.addProperty("package", "missing.apk");
        PluginActivityRoot activity;
        try {
            activity = open("300001");
            assertFalse(activity.pluginShown);
            assertEquals(activity.getString(R.string.try_again), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        } finally {
            // Restored before the retry tap, so the retry can fetch the real package.
            p.addProperty("package", pkg);
        }
        tap(activity.findViewById(R.id.button));
        waitFor(() -> activity.pluginShown);
        assertTrue(activity.pluginShown);

        PluginActivityRoot unknown = open("1100001"); // an id that no part holds
        assertFalse(unknown.pluginShown);
        // An unknown id also ends with the retry button shown.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.button).getVisibility());
    }
}
