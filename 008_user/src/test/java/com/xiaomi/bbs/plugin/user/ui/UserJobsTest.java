/*
 * Robolectric tests that drive the user plug-in against a local forum server. Each test builds a
 * plug-in intent carrying an author id and name, opens the fragment, and waits for the views that
 * depend on the server. It then asserts on their text or visibility, or on the activity the
 * application was asked to start. The server starts once for the class, and the session is cleared
 * after every test. Tests that check role-dependent entries sign in before opening the page.
 */
package com.xiaomi.bbs.plugin.user.ui;

import static com.xiaomi.bbs.TestSupport.openPlugin;
import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.MyPostsListActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.user.R;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The user plug-in, opened as a thread's author row opens it ("200001", no header, the author's id and name). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserJobsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so every page load below has a server to reach.
        ForumServer.start();
    }

    @After
    public void signOut() {
        // Clears any sign-in so the next test starts as an anonymous viewer.
        TestSupport.signOut();
    }

    /**
     * Puts the author's id and name into the extension bundle under the keys "AuthorId" and
     * "AuthorName", opens the fragment named "UserFragment", and returns its root view.
     */
    private static View open(String authorId, String authorName) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("AuthorId", authorId);
        bundle.putString("AuthorName", authorName);
        Intent intent = new UIHelper.PluginBuilder("200001", 2).noHeader().withExtBundle(bundle)
                .build(RuntimeEnvironment.getApplication());
        return openPlugin(intent, "UserFragment").getView();
    }

    /**
     * Casts the found view to TextView, so the id must name a text view inside the given view.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheUsersProfileAndCounts() throws Exception {
        // Takes the expected values from the first entry of the server's "users" array rather than
        // hard-coding them.
        com.google.gson.JsonObject user = ForumServer.start().data.getAsJsonArray("users").get(0).getAsJsonObject();
        View page = open("10001", "Tester");
        View checkIn = page.findViewById(R.id.user_central_check_in);

        // Looks up the shared value id inside the check-in entry only, so it matches that entry's
        // count and no other.
        waitFor(() -> text(checkIn, com.xiaomi.bbs.R.id.value).equals(user.get("sign_total").getAsString()));
        // Pads the name with spaces on both sides so that it matches only as a whole word inside
        // the info line.
        waitFor(() -> text(page, R.id.user_info).contains(" " + user.get("name").getAsString() + " "));
        // With no one signed in, both the medal container and the admin entry stay hidden.
        assertEquals(View.GONE, page.findViewById(R.id.medal_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.user_admin).getVisibility());
    }

    /** A user's last visit is the time of their last signed-in request to the server: on one's own page, today. */
    @Test
    public void lastVisitIsTheUsersLastRequest() throws Exception {
        signIn("10001");
        View page = open("10001", "Tester");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        waitFor(() -> text(page, R.id.last_visit_text).endsWith(today));
        long seconds = TestSupport.serverUser("10001").get("lastactivity").getAsLong();
        // The server stores lastactivity in seconds, and Date takes milliseconds, hence the factor
        // of 1000.
        assertEquals("最后访问:  " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000)),
                text(page, R.id.last_visit_text));
    }

    @Test
    public void medalsAndVipMedalsListWhatTheServerHolds() throws Exception {
        View page = open("10002", "Moderator");

        GridView medals = (GridView) page.findViewById(R.id.user_medal_list);
        // The adapter is attached only once the medals have loaded, so the test waits for it
        // before reading counts.
        waitFor(() -> medals.getAdapter() != null);
        GridView vipMedals = (GridView) page.findViewById(R.id.user_uvip_medal_list);
        // Index 1 is the second of the two medals counted below.
        assertEquals("http://cdn.forum.example/medal/veteran.png", ((MedalListAdapter) medals.getAdapter()).getItem(1).image);
        assertEquals(2, medals.getAdapter().getCount());
        assertEquals(1, vipMedals.getAdapter().getCount());
        assertEquals("拥有2项论坛荣誉", text(page, R.id.user_medal_info));
        assertEquals("点亮了1个图标，累积购买了5件商品", text(page, R.id.uvip_medal_info));
    }

    @Test
    public void aSuperModeratorsAdminEntryOpensTheAdminPluginForTheUser() throws Exception {
        signIn("10002");
        View page = open("10001", "Tester");
        View admin = page.findViewById(R.id.user_admin);
        assertEquals(View.VISIBLE, admin.getVisibility());

        tap(admin);

        // Takes the intent that the tap asked the application to start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PluginActivityRoot.class.getName(), started.getComponent().getClassName());
        assertEquals("400001", started.getStringExtra("extra_plugin_id"));
        // The author id travels in the bundle extra named "extra_string_array".
        assertEquals("10001", started.getBundleExtra("extra_string_array").getString("AuthorId"));
    }

    @Test
    public void aMemberSeesNoAdminEntryAndChatsOnlyWithOthers() throws Exception {
        signIn("10001");
        View page = open("10002", "Moderator");
        // Both pages are opened in one session, so the test can compare another user's page with
        // the viewer's own page.
        View own = open("10001", "Tester");

        assertEquals(View.GONE, page.findViewById(R.id.user_admin).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.chat).getVisibility());
    }

    /** The posts entry lists the user's threads, newest first, from the v11 user thread list. */
    @Test
    public void postsEntryListsTheUsersThreads() throws Exception {
        View page = open("10002", "Moderator");
        tap(page.findViewById(R.id.user_central_posts));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the posts activity from the captured intent, and setup takes it through create,
        // start and resume.
        MyPostsListActivity posts = Robolectric.buildActivity(MyPostsListActivity.class, started).setup().get();
        ListView list = posts.findViewById(com.xiaomi.bbs.R.id.list_view);
        // Waits until both of the user's threads have loaded into the list.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Passing null as the recycled view makes the adapter inflate a fresh row for reading.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sunset over the lake", text(first, com.xiaomi.bbs.R.id.post_subject));
        assertEquals("回复 0 · 查看 90", text(first, com.xiaomi.bbs.R.id.post_counts));
    }
}
