/*
 * Feeds HomeListAdapter a hand-built list of server items and checks the view type each becomes
 * and what a click on a row does. The item helper creates data only when a view_type is given, so
 * a null viewType yields an item with no data. The second test binds two headline items into one
 * reused row and checks that only the second item's headlines remain.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.xiaomi.bbs.activity.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the home list: which row a server item becomes, and what a tap on it does. */
@RunWith(RobolectricTestRunner.class)
public class HomeListAdapterTest {

    /**
     * tid and subject are set only together with data. For example, tid "201" gives the subject
     * "Subject 201".
     */
    static HomeBean.BodyListItem item(String type, Integer viewType, String tid) {
        HomeBean.BodyListItem item = new HomeBean.BodyListItem();
        item.type = type;
        if (viewType != null) {
            item.data = new HomeBean.DataBodyItemBean();
            item.data.view_type = viewType;
            item.data.tid = tid;
            item.data.subject = "Subject " + tid;
        }
        return item;
    }

    @Test
    public void serverItemsMapToTheirRowKindsAndOnlyPostsOpenThreads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Not attached to a list; rows are built directly through getView.
        HomeListAdapter adapter = new HomeListAdapter(activity, null, "");
        ArrayList<HomeBean.BodyListItem> items = new ArrayList<>();
        items.add(item("banner", null, null));
        items.add(item("first_entrance", null, null));
        items.add(item("image_ad", 0, null));
        items.add(item("content_recommend", 0, null));
        items.add(item("video_ad", 0, null));
        items.add(item("text_carousel", 0, null));
        items.add(item("post", 5, "201"));
        items.add(item("post", null, null));
        items.add(item("activity", 3, "202"));
        items.add(item("post", 23, "203"));
        adapter.updateData(items);

        // a post's view_type past the list's view types is shown as a plain post
        int[] kinds = new int[items.size()];
        for (int i = 0; i < kinds.length; i++) kinds[i] = adapter.getItemViewType(i);
        // Traced item by item: the post with view_type 5 keeps 5. The post without data, the
        // activity with view_type 3 and the post with view_type 23 all map to 1.
        assertEquals("[7, 21, 6, 19, 10, 17, 5, 1, 1, 1]", java.util.Arrays.toString(kinds));

        // a post opens its thread and is marked read; another kind with a tid is only marked read
        FrameLayout parent = new FrameLayout(activity);
        // With no convertView, getView builds a new row, and performClick runs its listener at
        // once.
        adapter.getView(6, null, parent).performClick();
        assertEquals("201", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_tid"));
        assertTrue(items.get(6).data.hasReaded);
        adapter.getView(8, null, parent).performClick();
        // The activity item carries a tid but starts no activity; it is still marked read below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(items.get(8).data.hasReaded);
    }

    /** A headline row that the list reuses for another headline item shows that item's headlines alone. */
    @Test
    public void reusedHeadlineRowShowsOnlyItsNewHeadlines() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        HomeListAdapter adapter = new HomeListAdapter(activity, null, "");
        ArrayList<HomeBean.BodyListItem> items = new ArrayList<>();
        for (String[] titles : new String[][] {{"A", "B"}, {"C", "D"}}) {
            HomeBean.BodyListItem headlines = item("text_carousel", 0, null);
            // item leaves config unset, so it is created here before headlines are added.
            headlines.data.config = new ArrayList<>();
            for (String title : titles) {
                HomeBean.ConfigItem config = new HomeBean.ConfigItem();
                config.title = title;
                headlines.data.config.add(config);
            }
            items.add(headlines);
        }
        adapter.updateData(items);

        FrameLayout parent = new FrameLayout(activity);
        // The first item is bound first, so the row already holds A and B before it is reused.
        android.view.View row = adapter.getView(0, null, parent);
        // Passing row as convertView rebinds the same view object to the second item, as a list
        // does on recycling.
        adapter.getView(1, row, parent);
        // The expected text has each headline followed by a newline, so any leftover A or B would
        // show up here.
        assertEquals("C\nD\n", com.xiaomi.bbs.TestSupport.texts(row.findViewById(com.xiaomi.bbs.R.id.view_flipper)));
    }
}
