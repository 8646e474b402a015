/*
 * Robolectric tests of the editor's board picker and its VerticalIndicator. The picker tests build
 * BbsPublishCategoryActivity and wait for a board_pager_list_view that has child rows. One then
 * checks the result intent a tapped board sends back; the other stops the server and checks the
 * bundled boards. The indicator tests build VerticalIndicator directly in a plain activity. They
 * check the tab heights in averageParent mode and the link to a ViewPager's page.
 */
package com.xiaomi.bbs.ui;

import static com.xiaomi.bbs.TestSupport.findView;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsPublishCategoryActivity;
import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;
import com.xiaomi.bbs.model.BbsBoardInfo;

import forumserver.ForumServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor's board picker: a tapped board of the first category goes back as the picked board; offline it shows the bundled boards. */
@RunWith(RobolectricTestRunner.class)
public class BbsPublishCategoryFragmentTest {

    @Test
    public void aTappedBoardIsTheResult() throws Exception {
        ForumServer.start();
        BbsPublishCategoryActivity picker = Robolectric.buildActivity(BbsPublishCategoryActivity.class).setup().get();
        // The one-element array lets the lambda store the found ListView, since a lambda captures
        // only effectively final locals. Requiring child rows means the list is laid out before it
        // is tapped.
        ListView[] boards = new ListView[1];
        waitFor(() -> (boards[0] = (ListView) findView(picker.getWindow().getDecorView(),
                v -> v.getId() == R.id.board_pager_list_view && ((ListView) v).getChildCount() > 0)) != null);
        ListView list = boards[0];
        // The first board is read before the click so its fid and name can be compared with the
        // extras of the result intent.
        BbsBoardInfo board = (BbsBoardInfo) list.getAdapter().getItem(0);
        // The picker must set RESULT_OK and finish inside the click itself, since isFinishing and
        // the result are checked with no wait.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(board.getFid(), picked.getStringExtra("com.xiaomi.bbs.extra_send_boardid"));
        assertEquals(board.getName(), picked.getStringExtra("com.xiaomi.bbs.extra_send_boardname"));
    }

    @Test
    public void offlineThePickerShowsTheBundledBoards() throws Exception {
        // Stopping the server makes the picker's request fail. finally starts it again so later
        // tests find it running even if the assertion fails.
        ForumServer.stop();
        try {
            BbsPublishCategoryActivity picker = Robolectric.buildActivity(BbsPublishCategoryActivity.class).setup().get();
            // This form of waitFor hands back the view the callable found, which is cast to the
            // list.
            ListView list = (ListView) waitFor(() -> findView(picker.getWindow().getDecorView(),
                    v -> v.getId() == R.id.board_pager_list_view && ((ListView) v).getChildCount() > 0));
            assertEquals("Phone news", ((BbsBoardInfo) list.getAdapter().getItem(0)).getName()); // boarddata.json's first
        } finally {
            ForumServer.start();
        }
    }

    /**
     * The category tabs (averageParent) share the indicator's height whether the categories come before its first
     * layout (nine a screen, as the picker sets it) or after it (all of them a screen, the count left at 0).
     */
    @Test
    public void categoryTabsShareTheHeightWhicheverComesFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        // early gets its visible count of nine and its two titles before the first layout. late is
        // in averageParent mode with no count and gets titles only after layout. none has an empty
        // adapter and is not in averageParent mode.
        VerticalIndicator early = new VerticalIndicator(activity);
        early.averageParent(true);
        early.setVisibleCount(9);
        early.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(activity, Arrays.asList("Phones", "Tablets")));
        VerticalIndicator late = new VerticalIndicator(activity);
        late.averageParent(true);
        VerticalIndicator none = new VerticalIndicator(activity);
        none.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(activity, Arrays.asList()));
        // Each indicator is 90 wide and 450 high, so the expected heights are 450/9 = 50 for
        // early, whose count of nine exceeds its two titles, and 450/3 = 150 for late, which
        // splits the height over its three titles.
        for (View v : new View[] {early, late, none}) screen.addView(v, new LinearLayout.LayoutParams(90, 450));
        activity.setContentView(screen);
        // The first idle lays the screen out while late still has no titles; the second idle lays
        // out the tabs that arrive afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        late.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(activity, Arrays.asList("A", "B", "C")));
        shadowOf(Looper.getMainLooper()).idle();

        // An indicator's first child is the container of its tabs; early's tab 1 and late's tab 2
        // are measured.
        ViewGroup earlyTabs = (ViewGroup) early.getChildAt(0);
        ViewGroup lateTabs = (ViewGroup) late.getChildAt(0);
        assertEquals(50, earlyTabs.getChildAt(1).getHeight());
        assertEquals(150, lateTabs.getChildAt(2).getHeight());
    }

    /** An indicator linked to a pager follows the pager's page. */
    @Test
    public void anIndicatorLinkedToAPagerFollowsItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object page) { return view == page; }
        });
        VerticalIndicator indicator = new VerticalIndicator(activity);
        indicator.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(activity, Arrays.asList("A", "B", "C")));
        // The listener stores the reported position in a one-element array, where -1 means nothing
        // was reported.
        int[] selected = {-1};
        indicator.setOnItemSelectedListener((view, position) -> selected[0] = position);
        // The listener is set before setViewPager, so the page change made by setCurrentItem(2)
        // reaches it through the indicator.
        indicator.setViewPager(pager);
        pager.setCurrentItem(2);
        assertEquals(2, selected[0]);
    }
}
