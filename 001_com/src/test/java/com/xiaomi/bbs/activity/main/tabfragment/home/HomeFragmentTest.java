/*
 * Drives MainActivity's home tab against ForumServer. It waits for a HomeFragment anywhere in the
 * fragment tree and for its list to lay out rows, then labels each visible row by kind. It checks
 * the banner count, the entrance row's texts, and the thread items from adapter position 2 against
 * the server's threads. A tap on the first thread row must open ForumViewerActivity with that
 * thread's tid. Finally it counts the server's logged home-list requests, expecting exactly one
 * more after a pull-to-refresh and one more again after a scroll past the end.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeBannerItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeFirstEntranceItemView;

import forumserver.ForumServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's home tab fills from the server, opens a thread, and fetches again on pull and at the end. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
     * replies posted from background threads get handled. On timeout it returns without failing
     * and leaves the report to the assertions that follow. The final idle runs anything posted
     * just as the condition turned true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search through each fragment and its child manager, because HomeFragment may be
     * nested; children are searched only for added fragments. Returns null if none is found.
     */
    public static HomeFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
            HomeFragment child = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (child != null) return child;
        }
        return null;
    }

    static long homeRequests() {
        // The log is read under its own lock because the server appends to it from other threads
        // while it is streamed here.
        synchronized (ForumServer.start().log) {
            // Every request to the home-list path is counted, first page or later, so each fetch
            // adds one.
            return ForumServer.start().log.stream().filter(l -> l.contains("/v1/home/gethomelist")).count();
        }
    }

    @Test
    public void homeTabShowsBannerSectionsAndThreadsOpensAThreadRefreshesAndLoadsMore() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitFor(() -> find(main.getSupportFragmentManager()) != null);
        HomeFragment home = find(main.getSupportFragmentManager());
        ListView list = home.getListView();
        // More than three items and more than three laid-out children means the banner, the
        // entrance row and at least one thread are on screen.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3 && list.getChildCount() > 3);

        // the banner with the server's two banners, the entrance row with its titles, then the threads newest first
        List<String> shown = new ArrayList<>();
        HomeBannerItemView banner = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof HomeBannerItemView) {
                banner = (HomeBannerItemView) row;
                // The adapter's class name only appears in the failure message; the banner count
                // is checked from the adapter itself below.
                shown.add("banner " + ((android.support.v4.view.ViewPager) row.findViewById(R.id.vpHomeGallery)).getAdapter()
                        .getClass().getSimpleName());
            } else if (row instanceof HomeFirstEntranceItemView) {
                ViewGroupTexts texts = new ViewGroupTexts(row);
                shown.add("entrance " + texts);
            } else {
                TextView subject = row.findViewById(R.id.tvSubject);
                shown.add(subject != null ? subject.getText().toString() : row.getClass().getSimpleName());
            }
        }
        // getReallyCount is checked against the two banners the server provides.
        assertEquals(2, ((HomeBannerPagerAdapter) ((android.support.v4.view.ViewPager) banner.findViewById(R.id.vpHomeGallery))
                .getAdapter()).getReallyCount());
        // The entrance label is the row's texts in view order, joined by spaces through
        // ViewGroupTexts.
        assertTrue(shown.toString(), shown.get(1).equals("entrance Phone news Gallery"));
        List<String> subjects = new ArrayList<>();
        // Positions 0 and 1 hold the banner and the entrance, so threads start at 2, and every
        // later item is cast to BodyListItem.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            subjects.add(((HomeBean.BodyListItem) list.getAdapter().getItem(i)).data.subject);
        }
        assertEquals(subjects.get(0), shown.get(2));
        assertEquals(ForumServer.start().data.getAsJsonArray("threads").size(), subjects.size());
        // Newest first, so the server's oldest thread comes last.
        assertEquals("Welcome to the forum", subjects.get(subjects.size() - 1));

        // tapping a thread opens it
        tap(list.getChildAt(2));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((HomeBean.BodyListItem) list.getAdapter().getItem(2)).data.tid, next.getStringExtra("extra_tid"));

        // a pull down fetches the first page again; scrolling to the end fetches the next page
        long before = homeRequests();
        ((PullToRefreshListView) home.getView().findViewById(R.id.rabbit_listview)).autoRefresh();
        // Advances two seconds of main-looper time so the refresh's animation and delayed steps
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the server logs a call before it answers: wait until the app has the answer, so that it lands before the scroll
        waitFor(() -> homeRequests() > before && !home.loadingInProgress);
        // Exactly one new request, so the pull fetched once and did not also load more.
        assertEquals(before + 1, homeRequests());
        // a scroll of bounded length and time past the end (smoothScrollToPosition waits without end for rows to come)
        list.smoothScrollBy(list.getHeight() * list.getCount(), 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> homeRequests() > before + 1);
        // The scroll to the end caused one next-page fetch.
        assertEquals(before + 2, homeRequests());
    }

    /** The texts of a row's text views, space separated. */
    static final class ViewGroupTexts {
        /**
         * Collects the texts as add walks the view tree.
         */
        final StringBuilder sb = new StringBuilder();

        ViewGroupTexts(View v) {
            add(v);
        }

        void add(View v) {
            // A space goes only between texts, so "Phone", "news" and "Gallery" become "Phone news
            // Gallery".
            if (v instanceof TextView) sb.append(sb.length() > 0 ? " " : "").append(((TextView) v).getText());
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
