/*
 * Binds HotForumInfo boards to a hand-built BbsHotBoardItem through HotBoardAdapter. It checks the
 * count text for a large, a small and a negative thread total, the board name, and that a click
 * starts BbsNewsListActivity with the board's id.
 */
package com.xiaomi.bbs.plugin.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.plugin.pandora.R;
import com.xiaomi.bbs.plugin.pandora.adapter.HotBoardAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hot boards' grid: a board's row shows its discussion count by the row's rule, and a
 * tap opens the board's threads. The row is built with the views its layout holds (the layout lives
 * in the plug-in's package, which only the plug-in host loads).
 */
@RunWith(RobolectricTestRunner.class)
public class BbsHotBoardItemTest {

    /**
     * The three children carry the layout's ids and must be added before onFinishInflate, which is
     * called by hand so the item can find them as it would after inflation.
     */
    private static BbsHotBoardItem row(Activity activity) {
        BbsHotBoardItem item = new BbsHotBoardItem(activity, null);
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.hot_board_icon);
        TextView name = new TextView(activity);
        name.setId(R.id.hot_board_name);
        TextView posts = new TextView(activity);
        posts.setId(R.id.hot_board_posts);
        item.addView(icon);
        item.addView(name);
        item.addView(posts);
        item.onFinishInflate();
        return item;
    }

    /**
     * Only threads_total varies between boards; forum_id "2" is the id the click must carry.
     */
    private static HotForumInfo board(long threads) throws Exception {
        return new HotForumInfo(new JSONObject().put("forum_id", "2").put("name", "Phone news")
                .put("navimg", "http://cdn.forum.example/forum/navimg/2.png").put("threads_total", threads));
    }

    @Test
    public void aRowShowsItsCountByTheRuleAndItsTapOpensTheBoardsThreads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HotBoardAdapter adapter = new HotBoardAdapter(activity);
        BbsHotBoardItem item = row(activity);
        TextView posts = item.findViewById(R.id.hot_board_posts);

        // Binding again on the same item shows the count changing: 23456 shows as 2.3 with a unit
        // suffix, 812 as it is, and a negative total hides the count as INVISIBLE, keeping its
        // space.
        adapter.bindView(item, 0, board(23456));
        assertEquals("2.3万讨论", posts.getText().toString());
        adapter.bindView(item, 0, board(812));
        assertEquals("812讨论", posts.getText().toString());
        adapter.bindView(item, 0, board(-1));
        assertEquals(View.INVISIBLE, posts.getVisibility());
        assertEquals("Phone news", ((TextView) item.findViewById(R.id.hot_board_name)).getText().toString());

        // The item handles the click itself and starts the list activity from the activity it was
        // built with.
        item.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BbsNewsListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("extra_board_id"));
    }
}
