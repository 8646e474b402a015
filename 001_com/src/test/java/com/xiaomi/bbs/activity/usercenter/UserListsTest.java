/*
 * Runs the user centre's list screens in Robolectric against a ForumServer with 10001 signed in,
 * and supplies the helpers the my-tab tests share. A test builds MainActivity, taps a cell or icon
 * through openFromMyTab or open, which builds the started BbsFragmentActivity and returns its
 * fragment of the requested type, then polls with waitFor until shows finds the server's text laid
 * out on screen. Several tests change the server's in-memory JSON (favourites, follows, messages)
 * and check the change the app makes there; additions are taken out again in finally blocks. The
 * server field is set by signIn before every test.
 */
package com.xiaomi.bbs.activity.usercenter;

import static com.xiaomi.bbs.TestSupport.findView;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.forumUser;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.texts;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.activity.member.MemberCenterFragment;
import com.xiaomi.bbs.util.Utils;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user centre's screens (gold and experience, favourites, followers, messages), signed in as 10001. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    /**
     * The running forum server; its data is the JSON the app reads and writes, and tests lock on
     * it while adding to or removing from it.
     */
    ForumServer server;

    @Before
    public void signIn() throws Exception {
        // The server is started first, and the sign-in for 10001 then runs on its own thread
        // through TestSupport.
        server = ForumServer.start();
        signInOnOwnThread("10001");
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** Taps the my tab's dashboard cell with this title and opens the screen it starts. */
    public static <T extends Fragment> T openFromMyTab(String title, Class<T> type) throws Exception {
        // Waits until NewUserCenterFragmentTest.after finds text following the title among what
        // the tab shows, so the cell with the title is bound before the tap. The tap then goes to
        // every bound cell whose texts contain the title, and open returns the fragment of the
        // screen that tap starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewUserCenterFragment tab = NewUserCenterFragmentTest.myTab(main);
        assertTrue(waitFor(() -> !NewUserCenterFragmentTest.after(NewUserCenterFragmentTest.shown(tab), title).isEmpty()));
        RecyclerView cells = tab.getView().findViewById(R.id.mRecycleView);
        return open(main, () -> {
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (texts(cells.getChildAt(i)).contains(title)) tap(cells.getChildAt(i));
            }
        }, type);
    }

    /** Taps once, as the user does, and opens the fragment that the screen it starts shows. */
    static <T extends Fragment> T open(Activity from, Runnable tap, Class<T> type) throws Exception {
        // The tap runs first, then the wait polls the source activity's shadow for the started
        // intent. The intent is always built as a BbsFragmentActivity, whatever component it
        // names, and the first fragment of the requested type is returned; when none matches, an
        // AssertionError names the type and the intent.
        tap.run();
        Intent started = waitFor(() -> shadowOf(from).getNextStartedActivity());
        BbsFragmentActivity screen = Robolectric.buildActivity(BbsFragmentActivity.class, started).setup().get();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + started);
    }

    /** Whether the screen shows this text. */
    static boolean shows(Activity screen, String text) {
        // Measures and lays the window out at exactly 1080 by 4000, so lists and pagers bind their
        // rows before texts reads them. Matching is by substring: a view reading More news 20 also
        // matches More news.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return texts(root).stream().anyMatch(t -> t.contains(text));
    }

    /** Whether a row that the list shows holds this text. */
    static boolean shows(ListView list, String text) {
        // The same measure and layout as for a whole screen, applied to the list alone; only rows
        // bound by this layout are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list).stream().anyMatch(t -> t.contains(text));
    }

    static View withTag(View view, Object tag) {
        // The tag must not be null, since equals is called on it; the first view whose tag equals
        // it is returned.
        return findView(view, v -> tag.equals(v.getTag()));
    }

    /** The my tab's favourites, with thread 101 the only favourite on the server, once it shows. */
    private FavoriteListFragment openFavouriteThread101() throws Exception {
        // Empties 10001's favourites by removing the first entry until none are left, then adds
        // thread 101, so the list shows exactly one row.
        JsonArray favorites = forumUser(server, "10001").getAsJsonArray("favorites");
        while (favorites.size() > 0) favorites.remove(0);
        favorites.add("101");
        FavoriteListFragment list = openFromMyTab("Favourites", FavoriteListFragment.class);
        assertTrue(waitFor(() -> shows(list.getListView(), "Welcome to the forum")));
        return list;
    }

    /**
     * The favourites list shows the server's favourite threads; removing one from the
     * thread's menu takes it off the server, and the refreshed list shows the empty hint.
     */
    @Test
    public void favouritesShowAndRemovingOneChangesTheServer() throws Exception {
        // Kept before the list opens because this same array is what must be empty once the
        // favourite is removed.
        JsonArray favorites = forumUser(server, "10001").getAsJsonArray("favorites");
        FavoriteListFragment list = openFavouriteThread101();

        // Tapping the only row starts the thread viewer, built here from the started intent.
        tap(list.getListView().getChildAt(0));
        Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
        ForumViewerActivity thread = Robolectric.buildActivity(ForumViewerActivity.class, open).setup().get();
        View[] favourite = new View[1];
        // Each round taps the title bar button and looks in the newest dialog for the item tagged
        // with the favourite drawable. It succeeds only when the item's texts include 取消收藏;
        // otherwise the dialog is dismissed so the next round opens a fresh menu. The one-slot
        // array carries the found view out of the lambda, which cannot assign a local.
        assertTrue(waitFor(() -> {  // the menu's favourite item, once the thread and its favourite state have loaded
            tap(thread.findViewById(R.id.title_bar_send_btn));
            Dialog menu = ShadowDialog.getLatestDialog();
            favourite[0] = menu == null ? null : withTag(menu.getWindow().getDecorView(), R.drawable.forum_share_collection);
            if (favourite[0] != null && texts(favourite[0]).contains("取消收藏")) return true;
            if (menu != null) menu.dismiss();
            return false;
        }));
        tap(favourite[0]);
        // The removal has reached the server once 10001's favourites are empty.
        assertTrue(waitFor(() -> favorites.size() == 0));

        // Reloading by hand fetches the list again, now without thread 101, so the adapter ends
        // empty and the empty view shows the no-favourite hint.
        list.getPresenter().loadData();
        assertTrue(waitFor(() -> list.getListView().getAdapter().isEmpty()));
        assertEquals(list.getString(R.string.no_favorite_list_hint), list.getEmptyView().getText().toString());
        assertFalse(shows(list.getListView(), "Welcome to the forum"));
    }

    /** A favourite whose forwarded thread card is modified away reads as a deleted thread. */
    @Test
    public void aModifiedForwardedThreadReadsAsADeletedThread() throws Exception {
        FavoriteListFragment list = openFavouriteThread101();
        // Replaces the first favourite's card with a thread card for 777, the id the broadcast
        // then names.
        CardBean card = new CardBean();
        card.setType("thread");
        card.setThreadId("777");
        list.adapter.getData().get(0).setCard(card);

        Utils.Essay.broadcastModifyAction(list.getActivity(), "777");
        // Idling the main looper delivers the broadcast, after which the card's delete text is the
        // thread-deleted string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.thread_deleted), card.getDeleteText());
    }

    /**
     * Following a follower from the followers list is on the server (both users' lists), the
     * row's button turns to "私信", and the following list then shows them.
     */
    @Test
    public void followingAFollowerFromTheListChangesTheServer() throws Exception {
        // Removes the follow between 10001 and 10002 from both sides, so the row's button starts
        // as 关注; removing a value that is not present changes nothing.
        JsonArray myFollows = forumUser(server, "10001").getAsJsonArray("follows");
        JsonArray theirFans = forumUser(server, "10002").getAsJsonArray("fans");
        myFollows.remove(new JsonPrimitive("10002"));
        theirFans.remove(new JsonPrimitive("10001"));

        FollowerFragment followers = openFromMyTab("Followers", FollowerFragment.class);
        assertTrue(waitFor(() -> shows(followers.getListView(), "Moderator")));
        FollowBtn button = followers.getListView().getChildAt(0).findViewById(R.id.followBtn);
        assertEquals("关注", button.getTitleView().getText().toString());
        tap(button);
        // Both sides must change on the server: 10002 in my follows and 10001 in their fans.
        assertTrue(waitFor(() -> myFollows.contains(new JsonPrimitive("10002")) && theirFans.contains(new JsonPrimitive("10001"))));
        assertTrue(waitFor(() -> shows(followers.getListView(), "私信")));

        // A second openFromMyTab builds a new MainActivity, whose Following list is read from the
        // server after the follow.
        FollowingFragment following = openFromMyTab("Following", FollowingFragment.class);
        assertTrue(waitFor(() -> shows(following.getListView(), "Moderator")));
    }

    /**
     * The message home from the my tab's message icon: its first tab shows the server's
     * replies to my posts, the likes tab their likes, and the system entry the system notices.
     */
    @Test
    public void messageHomeShowsRepliesLikesAndSystemNotices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View messages = NewUserCenterFragmentTest.myTab(main).getView().findViewById(R.id.tabIconMessage);
        MessageHomeFragment home = open(main, () -> tap(messages), MessageHomeFragment.class);
        // The first tab, the replies, shows without a page switch.
        assertTrue(waitFor(() -> shows(home.getActivity(), "Replied to your thread")));

        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(waitFor(() -> shows(home.getActivity(), "Liked your thread")));

        // The system entry opens the notices on their own screen, started from the message home's
        // activity.
        SystemMessageListFragment notices = open(home.getActivity(),
                () -> tap(home.getView().findViewById(R.id.systemEntry)), SystemMessageListFragment.class);
        assertTrue(waitFor(() -> shows(notices.getActivity(), "Your account was created")));
        // the notice's detail runs its action, which opens the thread it names
        tap(findView(notices.getView(), v -> v.getId() == R.id.detail && v.isShown()));
        // The detail view is picked by id and visibility, so a hidden view with the same id is
        // skipped; the started intent's extra_tid, 101, is the thread the notice's action names.
        assertEquals("101", shadowOf(notices.getActivity()).getNextStartedActivity().getStringExtra("extra_tid"));
    }

    /** A reply whose time the server sends empty still shows in the replies list, without a time. */
    @Test
    public void aReplyWithAnEmptyTimeStillShows() throws Exception {
        // A reply from 10002 to 10001 with id 305 and an empty dateline, added to the server's
        // messages under the data lock and removed in the finally so no later test sees it.
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "305");
        reply.addProperty("to", "10001");
        reply.addProperty("from", "10002");
        reply.addProperty("type", "reply");
        reply.addProperty("text", "Replied without a time");
        reply.addProperty("read", false);
        reply.addProperty("dateline", "");
        JsonArray messages = server.data.getAsJsonArray("messages");
        synchronized (server.data) {
            messages.add(reply);
        }
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View icon = NewUserCenterFragmentTest.myTab(main).getView().findViewById(R.id.tabIconMessage);
            MessageHomeFragment home = open(main, () -> tap(icon), MessageHomeFragment.class);
            // Passing needs only the reply's text on screen; nothing here reads the time view.
            assertTrue(waitFor(() -> shows(home.getActivity(), "Replied without a time")));
        } finally {
            synchronized (server.data) {
                messages.remove(reply);
            }
        }
    }

    /**
     * My gold and experience: the balance and the server's logs show; paying gold leads to
     * the member centre.
     */
    @Test
    public void goldAndExperienceShowTheServersLogs() throws Exception {
        // 10001's credits are read from the server before the screen is shown, so the balance on
        // screen is compared as the same string.
        String gold = forumUser(server, "10001").get("credits").getAsString();
        BbsFragmentActivity goldScreen = showFragment(GoldFragment.class, null);
        // The wait needs the log entry, its -20 amount and the balance all shown at once.
        assertTrue(waitFor(() -> shows(goldScreen, "Exchanged a product") && shows(goldScreen, "-20")
                && gold.equals(((TextView) goldScreen.findViewById(R.id.goldValueView)).getText().toString())));
        // The pay view starts a fragment screen whose fragment extra names MemberCenterFragment.
        tap(goldScreen.findViewById(R.id.goldPayView));
        Intent pay = shadowOf(goldScreen).getNextStartedActivity();
        assertEquals(MemberCenterFragment.class.getName(), pay.getStringExtra("fragment"));

        // The experience screen is a separate activity; its log is checked the same way.
        BbsFragmentActivity expScreen = showFragment(ExpFragment.class, null);
        assertTrue(waitFor(() -> shows(expScreen, "Posted a thread")));
    }
}
