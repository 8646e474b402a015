/*
 * Robolectric tests of the Q&A screen against the in-process ForumServer. They cover the first
 * tab's order, a question opening its thread with replies, the ask button opening the editor
 * plug-in, and an ad question shown as a banner. Tests read private fields by reflection: the
 * activity's fragments list, a fragment's adapter and refreshListView, the viewer's adapter and
 * the plug-in host's info. They poll until background loading appears. The static helpers opened
 * and replies turn the plug-in host and the thread viewer into values the assertions compare, and
 * signOut clears the sign-in one test makes.
 */
package com.xiaomi.bbs.qanda.qandalist;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewerAdapter;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.base.widget.RefreshListView;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.PluginActivityBase;
import com.xiaomi.bbs.plugin.PluginInfo;

import forumserver.ForumServer;

import java.io.File;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QAndAActivityTest {

    /**
     * Runs after every test so the sign-in made through MemberCenterFragmentTest.signIn does not
     * carry into the next test; both the app's LoginManager and the passport MiAccountManager are
     * cleared.
     */
    @After
    public void signOut() {
        com.xiaomi.bbs.xmsf.account.LoginManager.getInstance().logout();
        com.xiaomi.passport.accountmanager.MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    /**
     * Looks the field up only on owner's runtime class, so fields inherited from a superclass are
     * not found; opened reads mPluginInfo through PluginActivityBase for that reason.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The first tab ("new") lists the server's questions, the newest first. */
    @Test
    public void newTabListsTheNewestQuestionFirst() throws Exception {
        // The expected first row is the question with the largest dateline. Because the comparison
        // is strict, the earlier of two equal datelines wins. An empty array leaves newest null,
        // and the final assert would throw.
        JsonObject newest = null;
        for (JsonElement e : ForumServer.start().data.getAsJsonObject("feedback").getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (newest == null || q.get("dateline").getAsLong() > newest.get("dateline").getAsLong()) newest = q;
        }
        QAndAActivity activity = Robolectric.buildActivity(QAndAActivity.class).setup().get();
        QAndAFragment first = ((List<QAndAFragment>) field(activity, "fragments")).get(0);

        QAndAListAdapter adapter = null;
        // The adapter may not exist until the fragment's view is built, so each round idles the
        // main looper and reads the field again. The loop stops at the first non-empty adapter or
        // after 10 s; after a timeout the assertion meets a null or empty adapter.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            adapter = (QAndAListAdapter) field(first, "adapter");
            if (adapter != null && adapter.getCount() > 0) break;
            Thread.sleep(20);
        }

        assertEquals(newest.get("title").getAsString(), adapter.getItem(0).title);
    }

    /**
     * A question opens in the thread screen with its answers from the server; asking one
     * (the floating button, signed in) opens plug-in 100001, the editor, whose package the host
     * fetches and installs.
     */
    @Test
    public void aQuestionShowsItsAnswersAndAskingOpensTheEditorPlugin() throws Exception {
        ForumServer.start();
        MemberCenterFragmentTest.signIn("10001");
        QAndAActivity activity = Robolectric.buildActivity(QAndAActivity.class).setup().get();
        QAndAFragment first = ((List<QAndAFragment>) field(activity, "fragments")).get(0);
        waitFor(() -> field(first, "adapter") != null && ((QAndAListAdapter) field(first, "adapter")).getCount() > 0);
        ListView list = (ListView) ((RefreshListView) field(first, "refreshListView")).getRefreshableView();
        // Rows are searched through the ListView's own adapter, so the found position already
        // counts any header rows, as performItemClick expects; row stays -1 if question 7001 is
        // missing.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof QAndAInfoResult && ((QAndAInfoResult) item).id.equals("7001")) row = i;
        }
        list.performItemClick(null, row, row);
        // getNextStartedActivity removes the recorded intent, so the thread intent is taken before
        // the ask button records another one. The viewer is then built from that intent so it
        // loads the replies.
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());
        ForumViewerActivity viewer = Robolectric.buildActivity(ForumViewerActivity.class, thread).setup().get();
        waitFor(() -> replies(viewer).contains("Use the backup in Settings, then restore on the new phone."));
        assertTrue(replies(viewer).contains("Use the backup in Settings, then restore on the new phone."));

        // The floating button is tapped while account 10001 is signed in; the intent it records
        // must name PluginActivityRoot with plug-in id 100001.
        tap(activity.findViewById(R.id.floatingActionButton));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginActivityRoot.class.getName(), ask.getComponent().getClassName());
        assertEquals("100001", ask.getStringExtra(PluginActivityRoot.EXTRA_PLUGIN_ID));
        PluginActivityRoot host = Robolectric.buildActivity(PluginActivityRoot.class, ask).setup().get();
        // opened returns null until the host has plug-in info whose localPath is an existing file,
        // so this waits for the package to be on disk.
        waitFor(() -> opened(host) != null);
        assertEquals("100001", opened(host).id);
        assertTrue(new File(opened(host).localPath).isFile());
    }

    /** An ad question (its recommended answer of the "img" type) is listed as its banner, which opens its thread. */
    @Test
    public void anAdQuestionIsListedAsItsBannerThatOpensItsThread() throws Exception {
        JsonArray questions = ForumServer.start().data.getAsJsonObject("feedback").getAsJsonArray("questions");
        // A question is listed as an ad when it has specialType 1 and its recommendAnswer has the
        // img type with image URLs.
        JsonObject ad = new JsonParser().parse("{\"id\":\"7009\",\"title\":\"Spring sale\",\"dateline\":\"1800000000\",\"rewardprice\":0,"
                + "\"specialType\":\"1\",\"recommendAnswer\":{\"type\":\"img\",\"imgUrls\":[\"https://cdn.forum.example/b2c-bbs/cn/attachment/1.png\"]}}").getAsJsonObject();
        // The ad is removed again in finally so later tests see the server's list unchanged.
        questions.add(ad);
        try {
            QAndAActivity activity = Robolectric.buildActivity(QAndAActivity.class).setup().get();
            QAndAFragment first = ((List<QAndAFragment>) field(activity, "fragments")).get(0);
            waitFor(() -> field(first, "adapter") != null && ((QAndAListAdapter) field(first, "adapter")).getCount() > 0);
            ListView list = (ListView) ((RefreshListView) field(first, "refreshListView")).getRefreshableView();
            // shownRow at the header count picks the first data row, where the test expects the ad
            // banner; its ivAd image is what is tapped.
            tap(TestSupport.shownRow(list, list.getHeaderViewsCount()).findViewById(R.id.ivAd));
            Intent thread = shadowOf(activity).getNextStartedActivity();
            assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());
            assertEquals("7009", thread.getStringExtra("extra_tid"));
            // the other tabs' lists come in too, before the next test starts
            for (QAndAFragment tab : (List<QAndAFragment>) field(activity, "fragments")) {
                if (tab.getView() != null) waitFor(() -> ((QAndAListAdapter) field(tab, "adapter")).getCount() > 0);
            }
        } finally {
            questions.remove(ad);
        }
    }

    /** The plug-in the host has fetched and is loading (or, while its part is unbuilt, failed to load). */
    static PluginInfo opened(PluginActivityRoot host) throws Exception {
        // mPluginInfo is declared on PluginActivityBase, so it is read through that class; when it
        // is null, the host's own failedPluginInfo is used instead. In either case the info is
        // returned only if its localPath names an existing file, and otherwise null.
        Field loading = PluginActivityBase.class.getDeclaredField("mPluginInfo");
        loading.setAccessible(true);
        Object info = loading.get(host) != null ? loading.get(host) : field(host, "failedPluginInfo");
        return info != null && new File(((PluginInfo) info).localPath).isFile() ? (PluginInfo) info : null;
    }

    /** The texts of the thread screen's reply rows. */
    static String replies(ForumViewerActivity viewer) throws Exception {
        StringBuilder out = new StringBuilder();
        // Joins the text of every ThreadContent in REPLY rows, one per line, and skips rows
        // without threadContents, so an empty string means no replies have loaded yet.
        ForumViewerAdapter rows = (ForumViewerAdapter) field(viewer, "adapter");
        for (int i = 0; i < rows.getCount(); i++) {
            if (ForumRowFactory.Type.REPLY.equals(rows.getItem(i).type) && rows.getItem(i).threadContents != null) {
                for (ThreadContent c : rows.getItem(i).threadContents) out.append(c.getTxt()).append('\n');
            }
        }
        return out.toString();
    }
}
