/*
 * Checks the search screen against a ForumServer: reaching it from the home tab, sending a
 * keyword, reading and tapping results, the board match, the server's hot words, the saved history
 * and the no-match case. Results arrive asynchronously, so each test polls with waitFor. A
 * ListView has no child rows until it is measured and laid out. The tests therefore lay the lists
 * out at 1080 by 1920 before reading or tapping rows.
 */
package com.xiaomi.bbs.activity.search;

import static com.xiaomi.bbs.TestSupport.findFragment;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragment;
import com.xiaomi.bbs.activity.search.model.SearchInfo;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's search bar opens the search screen; a search shows the server's matches, and one opens its thread. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchBarOpensSearchWhoseResultsOpenTheirThread() throws Exception {
        ForumServer.start();
        // Builds MainActivity through setup so that the home tab's fragment is attached; the
        // search bar lives in HomeFragment's view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitFor(() -> findFragment(main.getSupportFragmentManager(), HomeFragment.class) != null);
        tap(findFragment(main.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.home_title_search));
        // The bar starts a BbsFragmentActivity whose fragment extra names SearchFragment. That
        // same intent is then used to build the search screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFragment.class.getName(), open.getStringExtra("fragment"));

        BbsFragmentActivity screen = Robolectric.buildActivity(BbsFragmentActivity.class, open).setup().get();
        SearchFragment search = findFragment(screen.getSupportFragmentManager(), SearchFragment.class);
        ((EditText) search.getView().findViewById(R.id.search_input)).setText("welcome");
        tap(search.getView().findViewById(R.id.search_search));
        ListView results = search.getView().findViewById(android.R.id.list);
        // Header rows come first in the adapter, so counts and positions below are offset by them.
        // With one header and one match, the count is 2 and the match is item 1.
        int headers = results.getHeaderViewsCount();
        waitFor(() -> results.getAdapter().getCount() > headers);

        assertEquals(1, results.getAdapter().getCount() - headers);
        SearchInfo found = (SearchInfo) results.getAdapter().getItem(headers);
        assertEquals("101", found.tid);
        assertTrue(found.hint, found.hint.contains("Welcome"));
        // Lays the list out so its rows exist as children; getChildAt(headers) then gives the
        // first result row.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        tap(results.getChildAt(headers));
        Intent thread = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen receives the result's tid through extra_tid.
        assertEquals("101", thread.getStringExtra("extra_tid"));
    }

    /** A board whose name holds the keyword shows above the threads, and a tap opens its thread list. */
    @Test
    public void searchShowsTheMatchingBoardWhichOpensItsThreads() throws Exception {
        ForumServer.start();
        BbsFragmentActivity screen = showFragment(SearchFragment.class, null);
        SearchFragment search = findFragment(screen.getSupportFragmentManager(), SearchFragment.class);
        ListView results = search.getView().findViewById(android.R.id.list);

        // doSearch is called directly rather than typing and tapping, since only the result rows
        // are under test here.
        search.doSearch("phone");
        // Lays the list out again on every poll, because the board row becomes a child view only
        // after the results arrive and a new layout runs.
        View board = waitFor(() -> {
            results.measure(0, 0);
            results.layout(0, 0, 1080, 1920);
            return withText(results, "Phone news");
        });
        // Taps the view that holds the board's name, not the text view itself.
        tap((View) board.getParent());
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(BbsNewsListActivity.class.getName(), list.getComponent().getClassName());
        // The board's id reaches BbsNewsListActivity as extra_board_id.
        assertEquals("2", list.getStringExtra("extra_board_id"));
    }

    /** The hot words above the search history are the server's (asked for as the signed-in user). */
    @Test
    public void hotWordsAreTheServers() throws Exception {
        ForumServer.start();
        // This class has no @After that signs out, so the finally block signs out here to keep
        // user 10001 from carrying into the next test.
        TestSupport.signIn("10001");
        try {
            BbsFragmentActivity screen = showFragment(SearchFragment.class, null);
            SearchFragment search = findFragment(screen.getSupportFragmentManager(), SearchFragment.class);
            ListView history = search.getView().findViewById(R.id.history_list);
            waitFor(() -> {
                history.measure(0, 0);
                history.layout(0, 0, 1080, 1920);
                return withText(history, "wallpaper");
            });
        } finally {
            TestSupport.signOut();
        }
    }

    /** Saved searches show under one history title and clear button, which stay one when an entry is removed. */
    @Test
    public void removingAHistoryEntryKeepsOneTitleAndClearButton() throws Exception {
        ForumServer.start();
        // Two searches on one screen save two history entries. A second screen is then opened to
        // read them back.
        SearchFragment first = findFragment(showFragment(SearchFragment.class, null).getSupportFragmentManager(), SearchFragment.class);
        first.doSearch("phone");
        first.doSearch("welcome");

        BbsFragmentActivity screen = showFragment(SearchFragment.class, null);
        ListView history = findFragment(screen.getSupportFragmentManager(), SearchFragment.class).getView().findViewById(R.id.history_list);
        history.measure(0, 0);
        history.layout(0, 0, 1080, 1920);
        // The remove button is looked up inside the row that holds "phone", so only that entry
        // goes.
        tap(((View) withText(history, "phone").getParent()).findViewById(R.id.remove));
        history.measure(0, 0);
        history.layout(0, 0, 1080, 1920);
        // texts puts a line break after each text in the list. The tail must therefore read the
        // title, welcome, its remove mark and the clear label, in that order.
        String shown = TestSupport.texts(history);
        assertTrue(shown, shown.endsWith("\n搜索历史\nwelcome\n×\n清空历史搜索记录\n"));
        // The first and last positions of the title are equal only if it shows once.
        assertEquals(shown.indexOf("搜索历史"), shown.lastIndexOf("搜索历史"));
    }

    /** The empty state: a search with no match says so and shows no rows, none of the search before it either. */
    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        ForumServer.start();
        BbsFragmentActivity screen = showFragment(SearchFragment.class, null);
        SearchFragment search = findFragment(screen.getSupportFragmentManager(), SearchFragment.class);
        ListView results = search.getView().findViewById(android.R.id.list);
        // A search with results fills the list first. The empty count below then proves the old
        // rows were cleared, not merely never shown.
        search.doSearch("welcome");
        waitFor(() -> results.getAdapter().getCount() > results.getHeaderViewsCount());

        search.doSearch("nothing-matches-this");
        // String.valueOf keeps the poll from failing on a null toast while no toast has shown yet.
        waitFor(() -> "没有搜索到内容!".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("没有搜索到内容!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getAdapter().getCount() - results.getHeaderViewsCount());
    }
}
