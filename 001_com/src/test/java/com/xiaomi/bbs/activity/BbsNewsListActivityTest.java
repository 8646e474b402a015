/*
 * Robolectric tests that start ForumServer, build the app's screens in the JVM, and check the
 * board news list and the essay editor against the server's JsonObject data. Most list tests reach
 * the board through openBoardFromHome, which waits for the home list, taps its first entrance, and
 * builds BbsNewsListActivity from the Intent that MainActivity started. The two tests that change
 * a server record lock on the data object while they do it and set the value back in a finally
 * block, so later tests in the same process see the record unchanged. Asynchronous results are
 * awaited with TestSupport.waitFor conditions rather than read at once.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.findFragment;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.board.BoardFragment;
import com.xiaomi.bbs.activity.forum.widget.BoardShareDialog;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragmentTest;
import com.xiaomi.bbs.fragment.EssayPublishFragment;
import com.xiaomi.bbs.model.ForumData;
import com.xiaomi.bbs.ui.NewsGlobalSingleImage2;
import com.xiaomi.bbs.ui.NewsReaderActivity2;
import com.xiaomi.bbs.ui.NewsReaderImageFlow2;
import com.xiaomi.bbs.ui.NewsReaderRush;

import forumserver.ForumServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A board's news list (from the home tab's entrance) shows the server's threads by kind and opens one; an essay with a picture is published to the server. */
@RunWith(RobolectricTestRunner.class)
public class BbsNewsListActivityTest {

    /** Board 2's list, opened from the home tab's entrance to it, once it shows rows. */
    private static BbsNewsListActivity openBoardFromHome() throws Exception {
        // The server is started before MainActivity is built, so the home list has something to
        // load from when setup() runs.
        ForumServer.start();
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist when it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = HomeFragmentTest.find(main.getSupportFragmentManager()).getListView();
        // The entrances sit in the home list's second child, so the list must have more than one
        // child before getChildAt(1) below can return a view.
        waitFor(() -> home.getChildCount() > 1);
        ViewGroup entrances = home.getChildAt(1).findViewById(R.id.llSelectionContainer);
        // Robolectric records the activity the tap starts instead of launching it, so the Intent
        // is read back with getNextStartedActivity.
        tap(entrances.getChildAt(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The first entrance must open board 2, so the later checks on tids 101 and 7001 refer to
        // that board's threads.
        assertEquals("2", open.getStringExtra(BbsNewsListActivity.Companion.getEXTRA_KEY_BOARD_ID()));
        // The recorded Intent is passed to a new BbsNewsListActivity, so the screen reads the same
        // board-id extra.
        BbsNewsListActivity list = Robolectric.buildActivity(BbsNewsListActivity.class, open).setup().get();
        ListView view = list.findViewById(R.id.list_view);
        // The list has header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts only thread rows, and that count stays 0 until the server's threads are
        // loaded.
        waitFor(() -> ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void boardNewsListShowsPinnedThreadAndOpensIt() throws Exception {
        TestSupport.signOut(); // of an account that an earlier test left signed in
        BbsNewsListActivity list = openBoardFromHome();
        ListView view = list.findViewById(R.id.list_view);
        ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();

        // signed out, the follow button says 关注 as it does unfollowed (orange on its white ground),
        // and a tap asks to sign in
        TextView follow = list.findViewById(R.id.followBtn);
        assertEquals("关注", follow.getText().toString());
        assertEquals(list.getResources().getColor(R.color.appOrange), follow.getCurrentTextColor());
        tap(follow);
        // The tap does not follow the board; it starts the account sign-in action, which
        // Robolectric records.
        assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN", shadowOf(list).getNextStartedActivity().getAction());

        // the board's pinned thread comes first, shown as the last pinned row (kind 16)
        ForumData pinned = (ForumData) rows.getItem(0);
        assertEquals("101", pinned.getTid());
        assertEquals("Welcome to the forum", pinned.getSubject());
        // Positions in the wrapped adapter start after the header views, so item 0 is the first
        // thread row.
        assertEquals(16, rows.getItemViewType(0));
        // shownRow takes a list position, which counts the header views, so adding
        // getHeaderViewsCount() reaches adapter row 0.
        tap(TestSupport.shownRow(view, view.getHeaderViewsCount()));
        Intent thread = shadowOf(list).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen gets the tid under the extra_tid key.
        assertEquals("101", thread.getStringExtra("extra_tid"));
    }

    /** The board's 精华 filter lists the board's digest threads that are not pinned (the server's digest flag). */
    /**
     * The board's share poster: its WeChat icon shares the poster as the dialog shows it (the captured picture),
     * through the share SDK's stand-in, which records it. The board screen keeps its share button hidden; its click
     * opens the poster.
     */
    @Test
    public void boardPosterIsSharedAsItsPicture() throws Exception {
        BbsNewsListActivity list = openBoardFromHome();
        // Waiting for this label to show lets the board's details load before moreBtn is clicked.
        waitFor(() -> TestSupport.texts(list.getWindow().getDecorView()).contains("\u7248\u4e3b:"));
        // performClick runs the click listener directly, and it does so whether or not the button
        // is visible.
        list.findViewById(R.id.moreBtn).performClick();
        // The poster dialog is looked up by its tag in the activity's fragment manager, and
        // waitFor returns the dialog it waited for.
        BoardShareDialog poster = waitFor(() -> (BoardShareDialog) list.getSupportFragmentManager().findFragmentByTag("BoardShareDialog"));
        View shown = poster.getView().findViewById(R.id.poster_share_container);
        // The shared list is counted before the tap, so the check below holds whatever earlier
        // tests shared.
        int before = UMShareAPI.get(list).getShared().size();
        // The WeChat icon is found by its tag, which holds its drawable resource id.
        tap(poster.getView().findViewWithTag(R.drawable.forum_share_wx));

        List<ShareAction> shared = UMShareAPI.get(list).getShared();
        assertEquals(before + 1, shared.size());
        ShareAction share = shared.get(before);
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        // Matching width and height show that the shared bitmap was captured from
        // poster_share_container at its laid-out size.
        assertEquals(shown.getWidth(), share.getMedia().getBitmap().getWidth());
        assertEquals(shown.getHeight(), share.getMedia().getBitmap().getHeight());
    }

    @Test
    public void digestFilterListsTheBoardsDigestThreads() throws Exception {
        JsonObject data = ForumServer.start().data;
        // Thread 7001 is flagged as digest only for this test; the data object is the lock that
        // the other edits to the records also use.
        JsonObject thread = TestSupport.serverRecord("threads", "tid", "7001");
        synchronized (data) {
            thread.addProperty("digest", 1);
        }
        // The finally block clears the flag even when an assertion fails, so other tests see
        // thread 7001 unflagged.
        try {
            BbsNewsListActivity list = openBoardFromHome();
            ListView view = list.findViewById(R.id.list_view);
            ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
            // Before the filter is used, the list is the hot list, and the pinned thread 101 leads
            // it.
            assertEquals("101", ((ForumData) rows.getItem(0)).getTid()); // the pinned one, on the hot list
            // The filter label is found by its text; isShown() keeps a hidden view with the same
            // text from being tapped instead.
            tap(waitFor(() -> TestSupport.findView(view, v -> v.isShown() && v instanceof TextView
                    && "\u7cbe\u534e".contentEquals(((TextView) v).getText()))));
            // After filtering, the list must hold just one row, 7001; the pinned 101 must be gone.
            waitFor(() -> rows.getCount() == 1 && "7001".equals(((ForumData) rows.getItem(0)).getTid()));
        } finally {
            synchronized (data) {
                thread.addProperty("digest", 0);
            }
        }
    }

    /**
     * A board opened from the boards tab lists each thread as the news reader's item of the thread's own kind;
     * an activity in progress says so on its badge.
     */
    @Test
    public void boardListShowsEachThreadAsItsOwnKind() throws Exception {
        JsonObject data = ForumServer.start().data;
        // The second content block of thread 104 holds its activity data; its status is set to 5
        // for this test and set back to 1 in the finally block.
        JsonObject activity = TestSupport.serverRecord("threads", "tid", "104").getAsJsonArray("content").get(1)
                .getAsJsonObject().getAsJsonObject("activityData");
        synchronized (data) {
            activity.addProperty("status", 5);
        }
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // openTab selects main tab 1 and returns its BoardFragment, whose recycler lists the
            // boards.
            RecyclerView boards = TestSupport.openTab(main, 1, BoardFragment.class).getView().findViewById(R.id.mRecycleView);
            View board = waitFor(() -> TestSupport.withText(boards, "Photography"));
            while (board.getParent() != boards) board = (View) board.getParent();
            // The loop above climbs from the label to the recycler's direct child, so the tap
            // lands on the whole board row.
            TestSupport.tap(board);
            // The board screen is built from the Intent the tap started, as openBoardFromHome
            // does.
            BbsNewsListActivity list = Robolectric.buildActivity(BbsNewsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView view = list.findViewById(R.id.list_view);
            ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
            waitFor(() -> rows.getCount() > 0);

            // Each view_type a thread can carry maps to the item class the adapter must build for
            // it; Map.of makes the map unmodifiable.
            Map<Integer, Class<?>> itemOf = Map.of(2, NewsReaderImageFlow2.class, 3, NewsReaderActivity2.class,
                    8, NewsGlobalSingleImage2.class, 13, NewsReaderRush.class);
            Set<Integer> shown = new HashSet<>();
            for (int i = 0; i < rows.getCount(); i++) {
                JsonObject thread = TestSupport.serverRecord("threads", "tid", ((ForumData) rows.getItem(i)).getTid());
                // Threads without a view_type are skipped, because there is no server kind to
                // compare with.
                if (!thread.has("view_type")) continue;
                int kind = thread.get("view_type").getAsInt();
                assertEquals(kind, rows.getItemViewType(i));
                // getView with a null convertView builds a fresh item, so its class is the one the
                // adapter picks for the kind.
                View item = rows.getView(i, null, view);
                assertEquals(itemOf.get(kind), item.getClass());
                // Only the activity item (kind 3) has the status badge; with thread 104's status
                // at 5, the badge must show the in-progress text.
                if (kind == 3) assertEquals("\u8fdb\u884c\u4e2d", ((TextView) item.findViewById(R.id.activity_status)).getText().toString());
                shown.add(kind);
            }
            // Every kind in the map must appear at least once, so the board's threads must cover
            // all four kinds.
            assertEquals(itemOf.keySet(), shown);
        } finally {
            // The activity's status is set back even when an assertion fails.
            synchronized (data) {
                activity.addProperty("status", 1);
            }
        }
    }

    @Test
    public void essayWithAPictureIsPublishedToTheServer() throws Exception {
        ForumServer.start();
        // showFragment hosts EssayPublishFragment in a BbsFragmentActivity before anyone is signed
        // in.
        BbsFragmentActivity screen = showFragment(EssayPublishFragment.class, null);
        signInOnOwnThread("10001"); // which loads the forum user that publishing needs
        EssayPublishFragment editor = findFragment(screen.getSupportFragmentManager(), EssayPublishFragment.class);
        ViewGroup column = editor.getView().findViewById(R.id.essay_publish_container);
        ((EditText) column.getChildAt(0)).setText("First light on the lake");

        // a picture from the photo picker
        tap(editor.getView().findViewById(R.id.essay_publish_insert_image));
        // The insert-image tap starts PhotoPickerActivity, and its answer is handed back below
        // with receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        // A real 800×600 JPEG is written to the cache directory, so the editor gets a file it can
        // read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "essay.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // The picked paths travel under the selected_photo extra of the result Intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_photo", picked));
        // Idling the main looper runs the work posted when the result arrives; after that, the
        // column holds the text block and one picture block.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, column.getChildCount());

        JsonObject data = ForumServer.start().data;
        // The essays array may not exist yet; counting it before the tap lets the new essay be
        // found at index before, even when earlier tests have left essays behind.
        int before = data.has("essays") ? data.getAsJsonArray("essays").size() : 0;
        tap(editor.getView().findViewById(R.id.essay_publish_submit));
        waitFor(() -> data.has("essays") && data.getAsJsonArray("essays").size() > before);
        JsonObject essay = data.getAsJsonArray("essays").get(before).getAsJsonObject();
        // The essay is stored under the signed-in user's id 10001.
        assertEquals("10001", essay.get("miid").getAsString());
        assertEquals("First light on the lake", essay.get("message").getAsString());
        JsonArray images = essay.getAsJsonArray("images");
        assertEquals(1, images.size());
        // The editor sets its result only after the send, so the test waits for it rather than
        // reading it at once.
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Leaving the editor while the essay is sent: the essay still reaches the server, and the app goes on. */
    @Test
    public void anEssayStillGoesOutWhenTheEditorIsLeft() throws Exception {
        JsonObject data = ForumServer.start().data;
        // The editor is opened from an explicit Intent, and its ActivityController is kept so the
        // activity can be taken through pause, stop and destroy.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BbsFragmentActivity.class)
                .putExtra("fragment", EssayPublishFragment.class.getName());
        ActivityController<BbsFragmentActivity> screen = Robolectric.buildActivity(BbsFragmentActivity.class, open).setup();
        signInOnOwnThread("10001");
        EssayPublishFragment editor = findFragment(screen.get().getSupportFragmentManager(), EssayPublishFragment.class);
        ((EditText) ((ViewGroup) editor.getView().findViewById(R.id.essay_publish_container)).getChildAt(0)).setText("Gone fishing");
        int before = data.has("essays") ? data.getAsJsonArray("essays").size() : 0;
        // what would end the app on a phone: an exception thrown on the main thread
        Throwable[] crash = new Throwable[1];
        // The main thread's handler is swapped for one that records an uncaught exception in
        // crash[0], and the old handler is kept so it can be put back.
        Thread.UncaughtExceptionHandler was = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            tap(editor.getView().findViewById(R.id.essay_publish_submit));
            // The activity is torn down right after the submit tap, while the send may still be
            // under way.
            screen.pause().stop().destroy();
            // The essay must still reach the server after the screen is gone.
            waitFor(() -> data.has("essays") && data.getAsJsonArray("essays").size() > before);
            // Idling a while longer lets late callbacks run on the main thread, where the handler
            // above would record an exception they throw.
            TestSupport.keepIdling(500);
        } finally {
            // The original handler is put back even when waiting fails, so later tests are
            // unaffected.
            Thread.currentThread().setUncaughtExceptionHandler(was);
        }
        // remove takes the essay out of the server data and returns it for the check, leaving the
        // essays as they were before the test.
        assertEquals("Gone fishing", data.getAsJsonArray("essays").remove(before).getAsJsonObject().get("message").getAsString());
        // A null slot means no exception reached the handler during or after the teardown.
        assertNull(crash[0]);
    }
}
