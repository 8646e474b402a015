/*
 * Checks that opening a board sends a stats hit to the server. The server data's "stats" array is
 * a live log of received hits, so its size before the tap marks where this test's hit will land.
 * The boards tab is a RecyclerView filled asynchronously, and the row to tap is found by its shown
 * name.
 */
package com.xiaomi.bbs.util;

import static com.xiaomi.bbs.TestSupport.findFragment;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.board.BoardFragment;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's stats reach the stats server: opening a board from the boards tab is tracked. */
@RunWith(RobolectricTestRunner.class)
public class TrackUtilTest {

    @Test
    public void openingABoardIsTrackedOnTheStatsServer() throws Exception {
        JsonArray hits = ForumServer.start().data.getAsJsonArray("stats");
        int before = hits.size();
        BbsFragmentActivity main = showFragment(BoardFragment.class, null);
        BoardFragment boards = findFragment(main.getSupportFragmentManager(), BoardFragment.class);
        RecyclerView list = boards.getView().findViewById(R.id.mRecycleView);
        // Waits for at least five bound rows, so the board being looked for has been laid out as a
        // child.
        waitFor(() -> list.getChildCount() >= 5);
        View tips = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.boardNameView);
            // Only laid-out children are searched. If no row shows the name, tips stays null and
            // the tap fails.
            if (name != null && name.getText().toString().equals("Tips and help")) tips = list.getChildAt(i);
        }

        tap(tips);
        waitFor(() -> hits.size() > before);

        // The hit at index before is the first one that arrived after the tap.
        JsonObject hit = hits.get(before).getAsJsonObject();
        // Each field is compared as a string, exactly as the server recorded it.
        assertEquals("f", hit.get("t").getAsString());
        assertEquals("3", hit.get("d").getAsString());
        // The hit must carry this device's UUID and the app's version string.
        assertEquals(Device.UUID, hit.get("a").getAsString());
        assertEquals(Device.BBS_VERSION_STRING, hit.get("v").getAsString());
    }
}
