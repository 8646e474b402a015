/*
 * Works through MainActivity's tab at index 1 against the server's boards. subjects lists thread
 * subjects from a list's adapter, and signOut after each test ends the sign-in so it doesn't leak.
 * The test signs in, opens the tab, reads the row names, and opens "Tips and help" into a board
 * screen built from the recorded intent. It then follows and unfollows that board, checking the
 * user's boards array on the server each time.
 */
package com.xiaomi.bbs.activity.board;

import static com.xiaomi.bbs.TestSupport.openTab;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.MainActivity;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MainActivity's boards tab shows the server's boards by category; a board opens its
 * threads from the server, where following and unfollowing it changes the user's boards there.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardFragmentTest {

    /**
     * The loop condition rechecks the adapter, so a list with no adapter gives an empty result.
     * Items that aren't ForumData are skipped.
     */
    static List<String> subjects(android.widget.ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.xiaomi.bbs.model.ForumData) out.add(((com.xiaomi.bbs.model.ForumData) item).getSubject());
        }
        return out;
    }

    /**
     * Runs after each test, passed or failed.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void boardsTabShowsTheServersBoardsByCategoryAndABoardIsFollowedAndUnfollowed() throws Exception {
        ForumServer server = ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signInOnOwnThread("10001"); // which loads the forum user that following needs
        BoardFragment boards = openTab(main, 1, BoardFragment.class);
        RecyclerView list = (RecyclerView) boards.getView().findViewById(R.id.mRecycleView);
        // Waits for five attached rows, the number the name list below expects.
        waitFor(() -> list.getChildCount() >= 5);

        // the server's categories, each followed by its boards
        List<String> shown = new ArrayList<>();
        View tips = null;
        // A row is either a category header or a board row, and the name comes from whichever id
        // it has. Only attached children are read. If no row reads "Tips and help", tips stays
        // null and the tap fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) (row.findViewById(R.id.boardGroupNameView) != null
                    ? row.findViewById(R.id.boardGroupNameView) : row.findViewById(R.id.boardNameView));
            shown.add(name.getText().toString());
            if (name.getText().toString().equals("Tips and help")) tips = row;
        }
        assertEquals(Arrays.asList("Phones", "Phone news", "Tips and help", "Community", "Photography"), shown);

        // opening a board shows its threads
        tap(tips);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BbsNewsListActivity.class.getName(), next.getComponent().getClassName());
        // The board id extra is read through the Kotlin companion's key getter, and "3" is that
        // board's id.
        assertEquals("3", next.getStringExtra(BbsNewsListActivity.Companion.getEXTRA_KEY_BOARD_ID()));

        // its follow button follows the board on the server, and a second tap unfollows it (the
        // screen in touch mode, as a finger leaves it: no list row selected)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        BbsNewsListActivity board = Robolectric.buildActivity(BbsNewsListActivity.class, next).setup().get();
        TextView follow = board.findViewById(R.id.followBtn);
        // Confirms touch mode took effect before the follow taps.
        assertTrue(follow.isInTouchMode());
        JsonObject me = null;
        // Finds user 10001 in the server's users, and user then refers to that record's live JSON.
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals("10001")) me = e.getAsJsonObject();
        }
        JsonObject user = me;
        android.widget.ListView posts = board.findViewById(R.id.list_view);
        // The board's threads arrive after a load, and exactly one subject is expected.
        waitFor(() -> subjects(posts).contains("How do I change the wallpaper?"));
        assertEquals(Arrays.asList("How do I change the wallpaper?"), subjects(posts));
        assertEquals("Tips and help", ((TextView) board.findViewById(R.id.forum_name)).getText().toString());
        tap(follow);
        // The label changes only after the server call returns. The check then looks for the
        // quoted "3" in the array's JSON text, that is, the string element.
        waitFor(() -> "已关注".contentEquals(follow.getText()));
        assertTrue(user.getAsJsonArray("boards").toString().contains("\"3\""));
        assertEquals("已关注", follow.getText().toString());
        tap(follow);
        // The second tap must bring back the unfollowed label and remove "3" from the server's
        // array.
        waitFor(() -> "关注".contentEquals(follow.getText()));
        assertTrue(!user.getAsJsonArray("boards").toString().contains("\"3\""));
        assertEquals("关注", follow.getText().toString());
    }
}
