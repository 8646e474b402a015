package com.xiaomi.bbs.activity.user;

import static com.xiaomi.bbs.TestSupport.findFragment;
import static com.xiaomi.bbs.TestSupport.findView;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.forumUser;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.texts;
import static com.xiaomi.bbs.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.user.adapter.UserEssayAdapter;
import com.xiaomi.bbs.activity.usercenter.UserListsTest;
import com.xiaomi.bbs.plugin.PluginActivityRoot;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A user's page (UserFragment), signed in as 10001, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    ForumServer server;

    @Before
    public void signIn() throws Exception {
        server = ForumServer.start();
        signInOnOwnThread("10001");
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** How many follow-state checks (FansApi.isFollowUser) the server has had. */
    long followChecks() {
        synchronized (server.log) {
            return server.log.stream().filter(l -> l.contains("isfollowuser")).count();
        }
    }

    static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return texts(root).stream().anyMatch(t -> t.contains(text));
    }

    static View withType(View view, Class<?> type) {
        return findView(view, type::isInstance);
    }

    /**
     * One's own page from the my tab's "Threads" cell: the profile and the threads come from
     * the server, and its menu's "edit profile" opens the profile editor (plug-in 600001).
     */
    @Test
    public void ownPageShowsProfileAndThreadsAndOpensTheEditor() throws Exception {
        UserFragment page = UserListsTest.openFromMyTab("Threads", UserFragment.class);
        View root = page.getActivity().getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(root, "Tester") && shows(root, "How do I change the wallpaper?")));

        View more = root.findViewById(R.id.llMoreContainer);
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(more);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        shows(menu, "");
        ListView items = (ListView) withType(menu, ListView.class);
        View edit = withText(items, page.getString(R.string.edit_profile));
        while (edit.getParent() != items) edit = (View) edit.getParent();
        items.performItemClick(edit, items.indexOfChild(edit), 0);
        Intent editor = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(PluginActivityRoot.class.getName(), editor.getComponent().getClassName());
        assertEquals("600001", editor.getStringExtra(PluginActivityRoot.EXTRA_PLUGIN_ID));
    }

    /**
     * Another user's page: their profile and threads show, following them from the page is
     * on the server, and the page offers no profile editing.
     */
    @Test
    public void anotherUsersPageFollowsThemAndOffersNoEditing() throws Exception {
        JsonArray myFollows = forumUser(server, "10001").getAsJsonArray("follows");
        myFollows.remove(new JsonPrimitive("10002"));
        Bundle args = new Bundle();
        args.putString(UserFragment.AUTHORID_KEY, "10002");
        long checksBefore = followChecks();
        BbsFragmentActivity screen = showFragment(UserFragment.class, args);
        UserFragment page = findFragment(screen.getSupportFragmentManager(), UserFragment.class);
        View root = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(root, "Moderator") && shows(root, "Welcome to the forum")));
        assertEquals(View.GONE, root.findViewById(R.id.llMoreContainer).getVisibility());
        JsonObject them = forumUser(server, "10002");
        assertEquals(them.getAsJsonArray("fans").size() + "," + them.getAsJsonArray("follows").size(),
                ((TextView) root.findViewById(R.id.fans_count)).getText() + "," + ((TextView) root.findViewById(R.id.follow_count)).getText());
        assertEquals("the header, with its follow, fans and boards boxes, spans the page",
                root.findViewById(R.id.mRecycleView).getWidth(), ((View) root.findViewById(R.id.user_stats_layout).getParent()).getWidth());
        ViewGroup list = root.findViewById(R.id.mRecycleView);
        boolean whiteGround = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            whiteGround |= list.getChildAt(i).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) list.getChildAt(i).getBackground()).getColor() == Color.WHITE;
        }
        assertTrue("the header's words stand on a white ground", whiteGround);
        page.onEditProfileClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the page's follow state has come (not followed) before the button is tapped: the server has had
        // the header's check, and its answer has had time to reach the page
        waitFor(() -> followChecks() > checksBefore);
        TestSupport.keepIdling(1000);
        String notFollowing = screen.getString(R.string.private_message_hint);
        assertTrue(waitFor(() -> notFollowing.equals(
                ((android.widget.TextView) root.findViewById(R.id.tvFollowBtn)).getText().toString())));
        tap(root.findViewById(R.id.tvFollowBtn));
        assertTrue(waitFor(() -> myFollows.contains(new JsonPrimitive("10002"))));
        String following = screen.getString(R.string.my_follow_hint);
        assertTrue(waitFor(() -> following.equals(
                ((android.widget.TextView) root.findViewById(R.id.tvFollowBtn)).getText().toString())));
    }

    /** Another user's page: the essays tab (UserEssayAdapter) shows their essays from the server. */
    @Test
    public void anotherUsersEssaysTabShowsTheirEssays() throws Exception {
        View root = openTab("10002", "微帖");
        assertTrue(waitFor(() -> shows(root, "Morning mist over the harbour")));
    }

    /** The essays tab, when an essay is added (add_action): it asks the server for that one essay (simpleDetail) and puts it on top. */
    @Test
    public void anAddedEssayComesOnTopOfTheEssaysTab() throws Exception {
        View root = openTab("10002", "微帖");
        assertTrue(waitFor(() -> shows(root, "Morning mist over the harbour")));
        JsonArray essays = server.data.getAsJsonArray("essays");
        JsonObject essay = new com.google.gson.JsonParser().parse("{\"id\":\"" + (9301 + essays.size())
                + "\",\"miid\":\"10002\",\"message\":\"Low tide at dusk\",\"images\":[],\"dateline\":1700000000}").getAsJsonObject();
        essays.add(essay);
        try {
            com.xiaomi.bbs.util.Utils.Essay.broadcastAddAction(root.getContext(), essay.get("id").getAsString());
            assertTrue(waitFor(() -> shows(root, "Low tide at dusk")));
        } finally {
            essays.remove(essay);
        }
    }

    /**
     * The essays tab, refreshed again once the server has answered but before the answer has
     * reached the page: the load runs until its answer is handled, so the server is asked once.
     */
    @Test
    public void aSecondRefreshBeforeTheEssaysArriveAsksTheServerOnce() throws Exception {
        View root = openTab("10002", "微帖");
        assertTrue(waitFor(() -> shows(root, "Morning mist over the harbour")));
        DelegateAdapter rows = (DelegateAdapter) ((android.support.v7.widget.RecyclerView) root.findViewById(R.id.mRecycleView)).getAdapter();
        UserEssayAdapter essays = (UserEssayAdapter) rows.findAdapterByIndex(rows.getAdaptersCount() - 1);
        long asked = essayRequests();
        essays.loadData();
        for (long end = System.currentTimeMillis() + 15000; essayRequests() == asked && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Thread.sleep(500); // the request's own thread is done; the main thread has not run since
        essays.loadData();
        Thread.sleep(500);
        assertEquals(asked + 1, essayRequests());
    }

    long essayRequests() {
        synchronized (server.log) {
            return server.log.stream().filter(l -> l.contains("userfeelinglist")).count();
        }
    }

    /** Another user's page: the Q&A tab (UserQandAAdapter) shows the questions they asked, from the server. */
    @Test
    public void anotherUsersQandATabShowsTheirQuestions() throws Exception {
        View root = openTab("2001", "问答");
        assertTrue(waitFor(() -> shows(root, "How do I move my photos to a new phone?")));
    }

    /** The page of user uid, once its profile shows, with its tab named tab tapped. */
    static View openTab(String uid, String tab) throws Exception {
        Bundle args = new Bundle();
        args.putString(UserFragment.AUTHORID_KEY, uid);
        BbsFragmentActivity screen = showFragment(UserFragment.class, args);
        View root = screen.getWindow().getDecorView();
        waitFor(() -> shows(root, "主题") && root.findViewById(R.id.tvFollowBtn) != null);
        shadowOf(Looper.getMainLooper()).idle(); // the screen's own layout, which rebinds the tabs
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.mRecycleView);
        View tabView = waitFor(() -> { // the reader scrolls down to the tabs
            View shown = withText(root, tab);
            if (shown != null && shown.isShown()) return shown;
            list.scrollBy(0, 100);
            return null;
        });
        tap((View) tabView.getParent());
        return root;
    }
}
