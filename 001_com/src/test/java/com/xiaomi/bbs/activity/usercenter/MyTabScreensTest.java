/*
 * Drives the my tab's news, drafts and private-message screens in Robolectric against a
 * ForumServer, reusing UserListsTest for the server, the sign-in and its open and shows helpers.
 * Each test builds a fresh MainActivity, waits for the tab to show its tools, taps one and takes
 * the screen it starts through UserListsTest.open, then polls with waitFor until the server's
 * answer is on screen. Tests that add to or change the server's shared data undo it in a finally
 * block, so later tests see it as before. The session field is signed in by the @Before method
 * before any screen is built.
 */
package com.xiaomi.bbs.activity.usercenter;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.fragment.MyDraftListFragment;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens of the my tab, signed in as 10001: my news (NewsListFragment, a tool of the tab)
 * and my drafts; the message home's private tab (MessageListPresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabScreensTest {
    /**
     * A UserListsTest held for its state: its signIn starts the server and signs in 10001, and its
     * server field is the data and request log these tests read and change.
     */
    final UserListsTest session = new UserListsTest();

    @Before
    public void signIn() throws Exception {
        // Delegates to the holder so both test classes share one sign-in path; signOut mirrors it
        // after each test.
        session.signIn();
    }

    @After
    public void signOut() {
        session.signOut();
    }

    /** The my tab's tool cell with this title, scrolled to as the user scrolls. */
    public static View tool(RecyclerView cells, String title) throws Exception {
        // waitFor retries this until it returns non-null, and each miss scrolls the cells 100
        // pixels down, so a cell below the visible rows is bound on a later try. The text view
        // found is usually not the clickable view, so the result is climbed up its parents to the
        // first one with a click listener, the view a tap must reach.
        View tool = waitFor(() -> {
            View found = TestSupport.withText(cells, title);
            if (found == null) cells.scrollBy(0, 100);
            return found;
        });
        while (!tool.hasOnClickListeners()) tool = (View) tool.getParent();
        return tool;
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        // Collects every view whose text contains the given text, in tree order, and returns the
        // first; the one caller asks only after a wait has shown the text.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * The news tab shows my threads from the server, the gallery tab my photos; the title bar's
     * "草稿" opens my drafts, read from the editor's local drafts, and a draft opens the editor
     * plug-in with it.
     */
    @Test
    public void myNewsFromTheServerAndMyDraftsFromLocalData() throws Exception {
        // a draft as the editor keeps it: JSON under its dateline followed by the user id
        Utils.Preference.setStringPref(BbsApp.getContext(), "150000000000010001",
                "{\"userId\":\"10001\",\"title\":\"Half a thought\",\"boardId\":\"2\",\"html\":\"more later\",\"dateline\":\"1500000000000\"}");

        // The draft preference written above is in place before any screen is built, so the drafts
        // list opened later finds it among the local drafts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewUserCenterFragment tab = NewUserCenterFragmentTest.myTab(main);
        assertTrue(waitFor(() -> NewUserCenterFragmentTest.shown(tab).contains("News")));
        RecyclerView cells = tab.getView().findViewById(R.id.mRecycleView);
        cells.requestLayout();  // the tab at its own size again, below which the user scrolls to the "News" tool
        View cell = tool(cells, "News");
        // Tapping the News cell starts a screen whose NewsListFragment is returned; its inner
        // newsListFragment comes later, so the wait checks it and its list for null before reading
        // rows.
        NewsListFragment news = UserListsTest.open(main, () -> tap(cell), NewsListFragment.class);
        assertTrue(waitFor(() -> news.newsListFragment != null && news.newsListFragment.getListView() != null
                && UserListsTest.shows(news.newsListFragment.getListView(), "How do I change the wallpaper?")));

        // The log's size here marks where the gallery tab's requests begin, so only requests made
        // after the page switch are searched below.
        int asked = session.server.log.size();  // the gallery tab asks for my photos (10001 has none)
        ((ViewPager) news.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(waitFor(() -> news.galleryListFragment != null && news.galleryListFragment.getEmptyView() != null
                && "暂无相册记录".equals(news.galleryListFragment.getEmptyView().getText().toString())));
        // Read under the log's monitor, as every reader of the log in these tests does, so the
        // sublist view is taken while no other holder of that lock is changing the list.
        synchronized (session.server.log) {
            assertTrue(session.server.log.subList(asked, session.server.log.size()).stream()
                    .anyMatch(r -> r.contains("/bbsapp/pai/userdetail")));
        }

        // The drafts screen is opened from the news screen's activity, so open looks for the
        // started intent on that activity's shadow, not on main's.
        MyDraftListFragment drafts = UserListsTest.open(news.getActivity(),
                () -> tap(news.getActivity().findViewById(R.id.title_bar_menu_tv)), MyDraftListFragment.class);
        ListView list = drafts.getListView();
        assertTrue(UserListsTest.shows(list, "Half a thought"));

        // Clicking the first row, the one draft written above, starts the editor; the intent
        // carries the plug-in id and, inside a bundle, the draft's text under extra_from_draft.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent editor = shadowOf(drafts.getActivity()).getNextStartedActivity();
        assertEquals("100001", editor.getStringExtra("extra_plugin_id"));
        assertTrue(editor.getBundleExtra("extra_string_array").getString("extra_from_draft").contains("more later"));
    }

    /**
     * The news tab chosen again while its next page is on the way ends with the first page again,
     * not with the later page alone.
     */
    @Test
    public void newsRefreshedWhileTheNextPageLoadsShowsTheFirstPage() throws Exception {
        // Adds 20 copies of thread 102 under the server data's lock, with tids 901 to 920 and
        // subjects More news 1 to More news 20; with thread 102 that makes 21 threads of 10001, so
        // the first page holds 20 and the second holds 1.
        JsonArray threads = session.server.data.getAsJsonArray("threads");
        JsonObject mine = TestSupport.serverRecord("threads", "tid", "102");
        ArrayList<JsonObject> added = new ArrayList<>();
        synchronized (session.server.data) {
            for (int i = 1; i <= 20; i++) {  // 21 threads of 10001: two pages of 20
                JsonObject thread = mine.deepCopy();
                thread.addProperty("tid", String.valueOf(900 + i));
                thread.addProperty("subject", "More news " + i);
                threads.add(thread);
                added.add(thread);
            }
        }
        // The finally removes exactly the added objects, so a failed assertion never leaves the
        // extra threads for the next test.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            NewUserCenterFragment tab = NewUserCenterFragmentTest.myTab(main);
            assertTrue(waitFor(() -> NewUserCenterFragmentTest.shown(tab).contains("News")));
            RecyclerView cells = tab.getView().findViewById(R.id.mRecycleView);
            cells.requestLayout();
            View cell = tool(cells, "News");
            NewsListFragment news = UserListsTest.open(main, () -> tap(cell), NewsListFragment.class);
            // Waiting for exactly 20 rows confirms that only the first page has loaded before the
            // scroll.
            assertTrue(waitFor(() -> news.newsListFragment != null && news.newsListFragment.getListView() != null
                    && news.newsListFragment.getListView().getCount() == 20));
            SimpleListFragment2 page = news.newsListFragment;
            ListView list = page.getListView();
            list.setSelection(19);  // the user scrolls to the last row, which asks for the next page
            // shows measures and lays the list out at 1080 by 4000, which binds the rows around
            // the selection before the idle scroll state is reported.
            UserListsTest.shows(list, "More news");
            // Reporting the idle scroll state lets the page see its last row and ask for page two;
            // switching the pager away and back while that answer is on its way starts the refresh
            // under test.
            page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ViewPager pager = news.getView().findViewById(R.id.view_pager);
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);

            // Once the presenter stops loading the list must hold 20 rows, the refreshed first
            // page: page two appended would give 21 rows, and page two alone would give 1.
            PagedListPresenter<?> presenter = (PagedListPresenter<?>) page.getPresenter();
            assertTrue(waitFor(() -> !presenter.loading));
            assertEquals(20, list.getCount());
            assertTrue(UserListsTest.shows(list, "More news 20"));
        } finally {
            synchronized (session.server.data) {
                for (JsonObject thread : added) threads.remove(thread);
            }
        }
    }

    /**
     * The private tab lists my dialogues from the server after the system notices' row, which counts
     * the unread notices; tapping a dialogue opens its chat.
     */
    @Test
    public void privateTabShowsMyDialoguesAndOpensOne() throws Exception {
        // Finds message 303, the notice whose unread state drives the system row's badge; it is
        // set unread and restored in the finally, so the change never outlives this test, even
        // when an assertion fails.
        JsonObject notice = null;  // 10001's system notice, unread for this test
        for (JsonElement m : session.server.data.getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("id").getAsString().equals("303")) notice = m.getAsJsonObject();
        }
        notice.addProperty("read", false);
        try {
            showsDialoguesAfterTheSystemRow();
        } finally {
            notice.addProperty("read", true);
        }
    }

    /**
     * Kept apart so the caller's finally covers every assertion made while the notice is unread.
     */
    private void showsDialoguesAfterTheSystemRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = NewUserCenterFragmentTest.myTab(main).getView();
        // The nickname view may not exist until the tab's user info has loaded, so the wait
        // returns its parent, the info cell, only once it does.
        View info = waitFor(() -> page.findViewById(R.id.nickNameView) == null ? null : (View) page.findViewById(R.id.nickNameView).getParent());
        assertEquals("the info cell, the ground of the nav bar's white icons, spans the page", page.getWidth(), info.getWidth());
        View messages = page.findViewById(R.id.tabIconMessage);
        // The messages icon starts the message home; page 2 of its pager is the private tab, whose
        // rows appear once the dialogues arrive from the server.
        MessageHomeFragment home = UserListsTest.open(main, () -> tap(messages), MessageHomeFragment.class);
        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(waitFor(() -> UserListsTest.shows(home.getActivity(), "Welcome aboard!")));

        // Climbs from the text view to the row that is a direct child of the ListView, because
        // getPositionForView and performItemClick need the row itself.
        View row = withText(home.getActivity().getWindow().getDecorView(), "Welcome aboard!");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        // Position 1 shows the dialogue follows the system notices' row at position 0.
        assertEquals(1, list.getPositionForView(row));
        assertTrue(NewUserCenterFragmentTest.texts(list.getChildAt(0)).contains("系统消息"));
        // The badge is waited for on its own because the unread count can arrive after the row;
        // with notice 303 unread it reads 1.
        assertTrue(waitFor(() -> UserListsTest.shows(list, "系统消息")  // its badge: the unread system count
                && NewUserCenterFragmentTest.texts(list.getChildAt(0)).contains("1")));
        list.performItemClick(row, list.getPositionForView(row), 0);

        // The chat start is read from the application's shadow; it must carry dialogue 301 and its
        // other party, 10002.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(301, chat.getIntExtra("extra_dialog_id", 0));
        assertEquals("10002", chat.getStringExtra("extra_author_id"));
    }
}
