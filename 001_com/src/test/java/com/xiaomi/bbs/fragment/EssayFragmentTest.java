/*
 * Robolectric tests of the essay feed (EssayFragment) against the fake ForumServer. The tests add
 * to and remove from the server's shared data in place, and restore it in finally blocks so that
 * counts seen by other tests stay the same. The feed is reached either through a home entrance
 * added to the server data or directly through openFeed, and rows are found by their message text
 * with essayRow. The tests cover the first page and pull-to-refresh, paging at the end of the
 * list, and delete and modify broadcasts on forwarded cards. They also cover opening an essay's
 * page, following an author, a row seen while signed out, and forwarding.
 */
package com.xiaomi.bbs.fragment;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.EssayFragmentActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.forum.EssayListItemView;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.EssayData;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragmentTest;
import com.xiaomi.bbs.util.Utils;

import forumserver.ForumServer;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The essay feed, opened from a home entrance that names EssayFragment, shows the server's essays newest first; a pull adds only newer ones on top. */
@RunWith(RobolectricTestRunner.class)
public class EssayFragmentTest {

    /**
     * Polls up to 100 times, 50 ms apart, so for about five seconds, and returns quietly on
     * timeout; callers therefore assert afterwards. A last idle runs any work posted after the
     * final check.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * id must name a TextView inside row, and its text is returned as a plain string.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The essay feed on its own screen, as a home entrance opens it. */
    private static EssayFragment openFeed() {
        // showFragment opens the fragment with no arguments in a BbsFragmentActivity, and the
        // instance is then looked up in that activity's fragment manager.
        BbsFragmentActivity screen = TestSupport.showFragment(EssayFragment.class, null);
        return TestSupport.findFragment(screen.getSupportFragmentManager(), EssayFragment.class);
    }

    /** The feed's row of the essay, once it shows. */
    private static View essayRow(Activity screen, JsonObject essay) throws Exception {
        // TestSupport.waitFor returns the view carrying the essay's message. Its parents are then
        // climbed up to the EssayListItemView that holds the whole row.
        ListView list = screen.findViewById(R.id.list_view);
        View row = TestSupport.waitFor(() -> TestSupport.withText(list, essay.get("message").getAsString()));
        while (!(row instanceof EssayListItemView)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void essayFeedFromAHomeEntranceShowsEssaysAndRefreshesWithNewerOnes() throws Exception {
        JsonObject data = ForumServer.start().data;
        // The added entrance's action has type fragment and EssayFragment's class name as its
        // path, which is what makes the home page open the feed.
        JsonArray entrances = data.getAsJsonObject("home").getAsJsonArray("first_entrance");
        JsonObject entrance = new JsonParser().parse("{\"title\":\"微帖\",\"img_url\":\"http://cdn.forum.example/icon/essay.png\","
                + "\"action\":{\"type\":\"fragment\",\"path\":\"com.xiaomi.bbs.fragment.EssayFragment\"}}").getAsJsonObject();
        // Added at the end, so its button is the last child of the selection container; finally
        // removes it again.
        entrances.add(entrance);
        JsonArray essays = data.getAsJsonArray("essays");
        JsonObject added = null;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView home = HomeFragmentTest.find(main.getSupportFragmentManager()).getListView();
            // Row 1 of the home list holds the entrance buttons. The wait ends when their number
            // equals the entrance count, including the added entrance.
            waitFor(() -> home.getChildCount() > 1
                    && ((ViewGroup) home.getChildAt(1).findViewById(R.id.llSelectionContainer)).getChildCount() == entrances.size());
            tap(((ViewGroup) home.getChildAt(1).findViewById(R.id.llSelectionContainer)).getChildAt(entrances.size() - 1));
            Intent open = shadowOf(main).getNextStartedActivity();
            // The entrance starts BbsFragmentActivity with the fragment's class name under the
            // extra fragment.
            assertEquals(EssayFragment.class.getName(), open.getStringExtra("fragment"));

            BbsFragmentActivity screen = Robolectric.buildActivity(BbsFragmentActivity.class, open).setup().get();
            EssayFragment feed = null;
            // The feed is looked up among the screen's fragments, and its adapter is what the
            // asserts below read.
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof EssayFragment) feed = (EssayFragment) f;
            }
            ListView list = feed.getView().findViewById(R.id.list_view);
            EssayFragment shown = feed;
            // The first page holds at most 10 essays, or fewer when the server has fewer.
            waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.userName) != null);
            // the newest essay on top, with its author
            assertEquals(Math.min(10, essays.size()), shown.adapter.getCount());
            // The server's last essay counts as the newest, and the feed shows it first together
            // with its author's miid.
            JsonObject newest = essays.get(essays.size() - 1).getAsJsonObject();
            assertEquals(newest.get("message").getAsString(), text(list.getChildAt(0), R.id.essay_content_tv));
            assertEquals(newest.get("miid").getAsString(), shown.adapter.getItem(0).getAuthor().getMiid());

            // a newer essay on the server: a pull puts just it in front
            int before = shown.adapter.getCount();
            // The new essay's id is derived from the current count, so it differs from the ids of
            // the essays already in the array.
            added = new JsonParser().parse("{\"id\":\"" + (9001 + essays.size()) + "\",\"miid\":\"10001\","
                    + "\"message\":\"Evening rain\",\"images\":[],\"dateline\":1700000000}").getAsJsonObject();
            essays.add(added);
            // a pull calls the layout's refresh handler (Robolectric's frozen clock never ends the pull's scroll)
            PtrFrameLayout pull = feed.ptrLayout;
            // mPtrHandler is private to PtrFrameLayout. Reflection therefore fetches the handler
            // the fragment installed and calls onRefreshBegin directly.
            Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            handler.setAccessible(true);
            ((PtrHandler) handler.get(pull)).onRefreshBegin(pull);
            // The wait needs loading to be over and the count to have grown. before + 1 then
            // proves that only the one newer essay came in, not a repeat of the page.
            waitFor(() -> !shown.isLoading && shown.adapter.getCount() > before);
            assertEquals(before + 1, shown.adapter.getCount());
            assertEquals("Evening rain", shown.adapter.getItem(0).getFeeling().getMessage());
            assertEquals("Tester", shown.adapter.getItem(0).getAuthor().getUsername());
        } finally {
            // Both additions are undone even when an assert fails.
            entrances.remove(entrance);
            if (added != null) essays.remove(added);
        }
    }
    /** Paging: at the list's end the next page asks for the essays older than the last row, and they go below. */
    @Test
    public void theFeedsEndLoadsTheOlderPage() throws Exception {
        JsonArray essays = ForumServer.start().data.getAsJsonArray("essays");
        List<JsonObject> added = new ArrayList<>();
        // Eleven notes, one more than a page, are added. Newest first, the first page is therefore
        // Note 10 down to Note 1, and Note 0 falls just past it.
        for (int i = 0; i < 11; i++) {
            added.add(new JsonParser().parse("{\"id\":\"" + (9101 + essays.size()) + "\",\"miid\":\"10001\",\"message\":\"Note "
                    + i + "\",\"images\":[],\"dateline\":1700000000}").getAsJsonObject());
            essays.add(added.get(i));
        }
        try {
            EssayFragment feed = openFeed();
            EssayFragment shown = feed;
            ListView list = feed.getView().findViewById(R.id.list_view);
            waitFor(() -> shown.adapter.getCount() == 10 && !shown.isLoading);
            assertEquals("Note 10", shown.adapter.getItem(0).getFeeling().getMessage());
            assertEquals("Note 1", shown.adapter.getItem(9).getFeeling().getMessage());

            // Selecting row 9 brings the last row into view. Calling onScrollStateChanged with
            // SCROLL_STATE_IDLE then runs the end-of-list check without a real scroll.
            list.setSelection(9);
            shadowOf(Looper.getMainLooper()).idle();
            feed.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> shown.adapter.getCount() > 10 && !shown.isLoading);
            // The next page adds at most 10 more rows, so the total is 20, or every essay when
            // there are fewer. Row 10 is the oldest added note, Note 0.
            assertEquals(Math.min(20, essays.size()), shown.adapter.getCount());
            assertEquals("Note 0", shown.adapter.getItem(10).getFeeling().getMessage());
        } finally {
            for (JsonObject essay : added) essays.remove(essay);
        }
    }

    /** A forwarded thread card whose thread is deleted, or whose card is modified, reads as a deleted thread (an essay's card as a deleted essay). */
    @Test
    public void aDeletedForwardedThreadReadsAsADeletedThread() throws Exception {
        ForumServer.start();
        EssayFragment shown = openFeed();
        Activity screen = shown.getActivity();
        waitFor(() -> shown.adapter.getCount() > 0 && !shown.isLoading);
        EssayData row = shown.adapter.getItem(0);
        // A card of type thread with thread id 777 is attached to the first row, and the delete
        // broadcast for that id must turn it into a deleted card.
        CardBean thread = new CardBean();
        thread.setType("thread");
        thread.setThreadId("777");
        row.setCard(thread);
        // The broadcast is delivered through the main looper, so idling lets the feed's receiver
        // update the card.
        Utils.Essay.broadcastDeleteAction(screen, "777");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("deleted", thread.getType());
        assertEquals("该主题已被删除！", thread.getDeleteText());

        CardBean modified = new CardBean();
        modified.setType("thread");
        row.setCard(modified);
        // This time the match is by the row's feeling card id rather than a thread id. The modify
        // broadcast for 778 must give the card the same deleted-thread text.
        row.getFeeling().setCardId("778");
        Utils.Essay.broadcastModifyAction(screen, "778");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该主题已被删除！", modified.getDeleteText());
    }

    /** Opening an essay: tapping a feed row opens the essay's page (ForumViewerActivity), which shows its text from the server. */
    @Test
    public void tappingAnEssayOpensItsPage() throws Exception {
        JsonArray essays = ForumServer.start().data.getAsJsonArray("essays");
        JsonObject essay = essays.get(essays.size() - 1).getAsJsonObject();
        Activity screen = openFeed().getActivity();
        tap(essayRow(screen, essay));
        // The row tap starts ForumViewerActivity, and the test builds it from the recorded intent.
        Intent open = shadowOf(screen).getNextStartedActivity();
        ForumViewerActivity page = Robolectric.buildActivity(ForumViewerActivity.class, open).setup().get();
        // the page's rows, as its list makes them (Robolectric lays the list out a row high)
        ListView rows = page.findViewById(R.id.list_view);
        // getView is called for every adapter position, so rows never attached to the list are
        // searched for the message too.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (TestSupport.texts(rows.getAdapter().getView(i, null, rows)).contains(essay.get("message").getAsString())) return true;
            }
            return false;
        });
    }

    /** Following an essay's author from its row: the row offers it to one who doesn't follow them, and then the users recommended show. */
    @Test
    public void followingAnEssaysAuthorShowsTheUsersRecommended() throws Exception {
        JsonArray essays = ForumServer.start().data.getAsJsonArray("essays");
        JsonObject essay = new JsonParser().parse("{\"id\":\"" + (9201 + essays.size()) + "\",\"miid\":\"10002\","
                + "\"message\":\"Gulls over the pier\",\"images\":[],\"dateline\":1700000000}").getAsJsonObject();
        essays.add(essay);
        JsonArray follows = TestSupport.serverUser("10001").getAsJsonArray("follows");
        JsonPrimitive author = new JsonPrimitive("10002");
        // alice is the user the server is expected to recommend once the author is followed.
        JsonPrimitive alice = new JsonPrimitive("2001"); // a user to recommend
        // remove reports whether the id was there, and the flags let finally restore follows as it
        // was before the test.
        boolean followedAuthor = follows.remove(author);
        boolean followedAlice = follows.remove(alice);
        TestSupport.signIn("10001");
        try {
            Activity screen = openFeed().getActivity();
            FollowBtn follow = essayRow(screen, essay).findViewById(R.id.followBtn);
            // Before the tap, the button must show the title for someone who doesn't follow the
            // author yet.
            assertEquals("关注", follow.getTitleView().getText().toString());
            TestSupport.tap(follow);
            // The follow has reached the server once 10001's follows array holds the author's id.
            TestSupport.waitFor(() -> follows.contains(author));
            // The row is looked up again after the follow. The wait then runs until the
            // recommended-user row shows and lists alice.
            View row = essayRow(screen, essay);
            TestSupport.waitFor(() -> row.findViewById(R.id.recommendUserRow).isShown()
                    && TestSupport.withText(row.findViewById(R.id.recommendUserContainer), "alice") != null);
        } finally {
            essays.remove(essay);
            if (!followedAuthor) follows.remove(author);
            // If the test made the follow, it also takes 10001 out of the author's fans, which the
            // follow added.
            if (!followedAuthor) TestSupport.serverUser("10002").getAsJsonArray("fans").remove(new JsonPrimitive("10001"));
            if (followedAlice) follows.add(alice);
            TestSupport.signOut();
        }
    }

    /** Read signed out, an essay of a user with no sign-in token of their own is nobody's own: its row offers to follow them, and they stay away. */
    @Test
    public void signedOutAnEssayRowIsNotOnesOwn() throws Exception {
        JsonObject data = ForumServer.start().data;
        JsonObject user = new JsonParser().parse("{\"uid\":\"3001\",\"name\":\"bob\",\"group\":\"Member\",\"avatar\":\"\","
                + "\"follows\":[],\"fans\":[],\"favorites\":[]}").getAsJsonObject();
        JsonObject essay = new JsonParser().parse("{\"id\":\"" + (9301 + data.getAsJsonArray("essays").size())
                + "\",\"miid\":\"3001\",\"message\":\"Fog on the hills\",\"images\":[],\"dateline\":1700000000}").getAsJsonObject();
        // The additions, the check and the removal all hold data's monitor, so they don't
        // interleave with other code that synchronizes on it.
        synchronized (data) {
            data.getAsJsonArray("users").add(user);
            data.getAsJsonArray("essays").add(essay);
        }
        try {
            FollowBtn follow = essayRow(openFeed().getActivity(), essay).findViewById(R.id.followBtn);
            // User 3001 has no sign-in token of their own, so the row must still show the follow
            // button instead of treating the essay as the reader's own.
            assertEquals(View.VISIBLE, follow.getVisibility());
            assertEquals("关注", follow.getTitleView().getText().toString());
            synchronized (data) {
                // The user must not have gained a lastactivity field while the feed loaded.
                assertEquals(false, user.has("lastactivity"));
            }
        } finally {
            synchronized (data) {
                data.getAsJsonArray("users").remove(user);
                data.getAsJsonArray("essays").remove(essay);
            }
        }
    }

    /** Forwarding: a feed row's forward button opens the editor with the essay; publishing puts a forward of it on the server. */
    @Test
    public void forwardingAnEssayPublishesAForwardOfIt() throws Exception {
        JsonArray essays = ForumServer.start().data.getAsJsonArray("essays");
        // The newest essay is forwarded, and before records the count so the forward can be found
        // and later removed.
        JsonObject original = essays.get(essays.size() - 1).getAsJsonObject();
        int before = essays.size();
        TestSupport.signIn("10001");
        try {
            Activity screen = openFeed().getActivity();
            tap(essayRow(screen, original).findViewById(R.id.essay_forward));
            Intent open = shadowOf(screen).getNextStartedActivity();
            // The forward button starts a screen for EssayPublishFragment, which the test builds
            // as EssayFragmentActivity from the same intent.
            assertEquals(EssayPublishFragment.class.getName(), open.getStringExtra("fragment"));
            Activity editor = Robolectric.buildActivity(EssayFragmentActivity.class, open).setup().get();
            tap(editor.findViewById(R.id.essay_publish_submit));
            TestSupport.waitFor(() -> essays.size() > before);
            // The forward is the last essay in the array, and its p_tid must equal the original's
            // id.
            assertEquals(original.get("id").getAsString(), essays.get(essays.size() - 1).getAsJsonObject().get("p_tid").getAsString());
        } finally {
            while (essays.size() > before) essays.remove(essays.size() - 1);
            TestSupport.signOut();
        }
    }
}
