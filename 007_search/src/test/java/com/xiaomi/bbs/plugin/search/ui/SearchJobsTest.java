/*
 * Tests the search plug-in against ForumServer: each test opens a fresh search screen through the
 * app's plug-in builder, types a word, taps search and reads the SearchInfo rows of the result
 * list. The list carries header views, so every count and index is offset by
 * getHeaderViewsCount(). Search history outlives a screen: a later openSearch() shows the words of
 * earlier ones, which the history tests depend on.
 */
package com.xiaomi.bbs.plugin.search.ui;

import static com.xiaomi.bbs.TestSupport.openPlugin;
import static com.xiaomi.bbs.TestSupport.shownRow;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.search.R;

import forumserver.ForumServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search plug-in, opened as the home tab opens it ("300001"). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchJobsTest {

    /**
     * Started once for the class; every search reads the server's threads.
     */
    @BeforeClass
    public static void startServer() {
        ForumServer.start();
    }

    /**
     * Every call builds a new plug-in activity and returns its RootFragment's view, so one test
     * can open several screens.
     */
    private static View openSearch() throws Exception {
        Intent intent = new UIHelper.PluginBuilder("300001", 3).build(RuntimeEnvironment.getApplication());
        return openPlugin(intent, "RootFragment").getView();
    }

    private static void search(View screen, String word) {
        ((TextView) screen.findViewById(R.id.search_input)).setText(word);
        tap(screen.findViewById(R.id.search_search));
    }

    /** The subjects of the result rows once the list holds count of them. */
    private static List<String> results(View screen, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Waiting on the count alone is not enough; the first row's item must also exist before
        // the hints are read.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == count
                && ((SearchInfo) list.getAdapter().getItem(list.getHeaderViewsCount())) != null);
        List<String> subjects = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            subjects.add(((SearchInfo) list.getAdapter().getItem(i)).hint);
        }
        return subjects;
    }

    @Test
    public void searchFindsTitlesAndUsersAndOpensTheThread() throws Exception {
        View screen = openSearch();
        search(screen, "Moderator");

        // Both threads match the same word and come back in the default order.
        assertEquals(List.of("Welcome to the forum", "Sunset over the lake"), results(screen, 2));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        View row = shownRow(list, list.getHeaderViewsCount());
        assertEquals("Welcome to the forum", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        tap(row);

        Intent thread = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.xiaomi.bbs.activity.ForumViewerActivity", thread.getComponent().getClassName());
        // Tapping a row starts ForumViewerActivity with the thread's id as a string.
        assertEquals("101", thread.getStringExtra("extra_tid"));
    }

    /** A new word that finds nothing leaves none of the earlier word's rows. */
    @Test
    public void aWordThatFindsNothingClearsTheEarlierResults() throws Exception {
        View screen = openSearch();
        search(screen, "lake");
        results(screen, 1);
        search(screen, "nothing-matches-this");
        // The toast is the only sign that the empty search has finished, so the test waits on it
        // before counting rows.
        waitFor(() -> "没有搜索到内容!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void orderByPublishTimeReordersTheResults() throws Exception {
        View screen = openSearch();
        search(screen, "the");
        assertEquals(List.of("Welcome to the forum", "How do I change the wallpaper?", "Sunset over the lake"), results(screen, 3));

        TextView orderBy = (TextView) screen.findViewById(R.id.search_orderby);
        tap(orderBy);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) pop.getContentView().findViewById(R.id.pop_listview);
        assertEquals(3, menu.getAdapter().getCount());
        // The menu's first entry is 按发布时间, passed with a null view.
        menu.performItemClick(null, 0, 0);

        assertEquals("按发布时间", orderBy.getText().toString());
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // results() waits only for three rows, which the old order already has, so the test first
        // waits until the first row has changed.
        waitFor(() -> "Sunset over the lake".equals(((SearchInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).hint));
        assertEquals(List.of("Sunset over the lake", "How do I change the wallpaper?", "Welcome to the forum"), results(screen, 3));
    }

    @Test
    public void historyIsKeptReusedAndRemovedAndAnEmptyWordSearchesNothing() throws Exception {
        View first = openSearch();
        // A word of spaces starts no search and is not kept, so the history below holds only
        // "lake".
        search(first, "   ");
        search(first, "lake");
        results(first, 1);

        View screen = openSearch();
        ListView history = (ListView) screen.findViewById(R.id.history_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("lake", ((TextView) row.findViewById(R.id.word)).getText().toString());

        // Tapping a history word fills the input and searches it again.
        history.performItemClick(row, 0, 0);
        assertEquals("lake", ((TextView) screen.findViewById(R.id.search_input)).getText().toString());
        assertEquals(List.of("Sunset over the lake"), results(screen, 1));

        // the history shows on a new search screen, where the word is removed
        ListView again = (ListView) openSearch().findViewById(R.id.history_list);
        // Removal is made on a fresh screen, and the screen opened next also shows no words, so
        // the removal is stored and not only shown.
        tap(shownRow(again, 0).findViewById(R.id.remove));
        assertEquals(0, again.getAdapter().getCount());
        assertEquals(0, ((ListView) openSearch().findViewById(R.id.history_list)).getAdapter().getCount());
    }

    @Test
    public void aNewWordReplacesTheHistoryWordsThatItHolds() throws Exception {
        View first = openSearch();
        search(first, "lake");
        results(first, 1);
        search(first, "wallpaper");
        results(first, 1);
        search(first, "the lake");
        results(first, 1);

        ListView history = (ListView) openSearch().findViewById(R.id.history_list);
        // Three searches leave two words: "the lake" contains "lake", so it replaces that word;
        // the newest word comes first.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("the lake", history.getAdapter().getItem(0).toString());
        assertEquals("wallpaper", history.getAdapter().getItem(1).toString());
    }
}
