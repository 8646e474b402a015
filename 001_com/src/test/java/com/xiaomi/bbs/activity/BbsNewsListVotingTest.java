/*
 * A Robolectric test that gives thread 7001 a vote block and user 2001 a new avatar URL in
 * ForumServer's data, then opens board 2's news list from the home entrance and checks the vote
 * row and where its tap leads. The finally block removes the content and restores the saved
 * avatar, so the shared server data is left as it was found. The thread and its author are found
 * by scanning the records for their ids.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragmentTest;
import com.xiaomi.bbs.model.ForumData;
import com.xiaomi.bbs.ui.NewsReaderVoting2;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In a board's news list a thread holding a vote is the reader's vote item, with its author's avatar and the vote's state and count, and opens the thread to vote in. */
@RunWith(RobolectricTestRunner.class)
public class BbsNewsListVotingTest {

    @Test
    public void threadWithAVoteIsListedAsTheVoteItemAndOpensTheThread() throws Exception {
        ForumServer server = ForumServer.start();
        JsonObject thread = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("threads")) {
            if ("7001".equals(e.getAsJsonObject().get("tid").getAsString())) thread = e.getAsJsonObject();
        }
        JsonObject author = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("users")) {
            if ("2001".equals(e.getAsJsonObject().get("uid").getAsString())) author = e.getAsJsonObject();
        }
        // The original avatar is kept before it is overwritten, so the finally block can put it
        // back.
        String avatar = author.get("avatar").getAsString();
        // One open vote with a single option; totalUser and the option's amount are both 3, the
        // count the row must show.
        JsonArray content = new JsonParser().parse("[{\"type\":\"voting\",\"voteData\":{\"status\":1,\"maxSelected\":1,\"totalUser\":3,"
                + "\"list\":[{\"poid\":\"71\",\"title\":\"Cable\",\"amount\":3,\"persent\":100}]}}]").getAsJsonArray();
        thread.add("content", content);
        author.addProperty("avatar", "http://cdn.forum.example/avatar/2001.png");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView home = HomeFragmentTest.find(main.getSupportFragmentManager()).getListView();
            TestSupport.waitFor(() -> home.getChildCount() > 1);
            // The first entrance in the home list's second row opens board 2, which holds thread
            // 7001.
            tap(((ViewGroup) home.getChildAt(1).findViewById(R.id.llSelectionContainer)).getChildAt(0));
            BbsNewsListActivity list = Robolectric.buildActivity(BbsNewsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView view = list.findViewById(R.id.list_view);
            ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
            TestSupport.waitFor(() -> rows.getCount() > 1);

            int at = -1;
            for (int i = 0; i < rows.getCount(); i++) {
                if ("7001".equals(((ForumData) rows.getItem(i)).getTid())) at = i;
            }
            // The adapter gives a thread holding a vote view type 4.
            assertEquals(4, rows.getItemViewType(at));
            // shownRow takes the list position, so the header views are added to the adapter
            // index.
            View row = TestSupport.shownRow(view, view.getHeaderViewsCount() + at);
            assertEquals(NewsReaderVoting2.class, row.getClass());
            assertEquals("投票中", ((TextView) row.findViewById(R.id.vote_status)).getText().toString());
            assertEquals("3", ((TextView) row.findViewById(R.id.voting_number)).getText().toString());
            // the avatar view asks for the author's avatar (Fresco's request, which Robolectric never attaches to fetch)
            assertTrue(((SimpleDraweeView) row.findViewById(R.id.forum_item_avatar)).getController().toString()
                    .contains("uri=http://cdn.forum.example/avatar/2001.png,"));
            // Tapping the vote row opens the thread itself, where the vote is cast.
            tap(row);
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(ForumViewerActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("7001", open.getStringExtra("extra_tid"));
        } finally {
            // The finally block undoes both edits even when an assertion fails.
            thread.remove("content");
            author.addProperty("avatar", avatar);
        }
    }
}
