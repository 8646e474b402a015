/*
 * Drives the thread screen under Robolectric against ForumServer's data and checks what it shows.
 * open() starts ForumServer, lets UIHelper.viewThread build the launch intent, takes that intent
 * from the application's shadow, builds ForumViewerActivity from it, and waits until the adapter's
 * last row says the list is fully loaded. Four tests begin there and compare adapter rows or
 * rendered text with records read from ForumServer.start().data or TestSupport.serverRecord. The
 * last two build a plain Activity instead: one checks ForumLayoutManager's smooth scrolling on a
 * 30-row RecyclerView, the other checks the share row's started intents and recorded share
 * actions.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.texts;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.forum.ForumLayoutManager;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.row.ForumShareButtonsRow;
import com.xiaomi.bbs.share.shareplatforms.ShareWeiBoActivity;

import forumserver.ForumServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The thread screen, opened the way the lists open it (UIHelper.viewThread), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumViewerActivityTest {

    /**
     * The screen is built from the intent that UIHelper.viewThread started, not from a hand-made
     * one, so any change to the extras viewThread writes is exercised by every test that opens a
     * thread.
     */
    static ForumViewerActivity open(String tid) throws Exception {
        ForumServer.start();
        UIHelper.viewThread(RuntimeEnvironment.getApplication(), tid, "Phone news", "10002", 0);
        // viewThread is given the application context, so the started intent is recorded on the
        // application's shadow rather than on an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() brings the activity up to resumed and visible before the wait below polls its
        // adapter.
        ForumViewerActivity activity = Robolectric.buildActivity(ForumViewerActivity.class, intent).setup().get();
        // loaded: the rows end with the no-more row, or with the no-reply row of a thread that has no replies
        waitFor(() -> activity.adapter.getCount() > 0 && java.util.Arrays.asList(ForumRowFactory.Type.NO_MORE,
                ForumRowFactory.Type.NO_REPLY).contains(activity.adapter.getItem(activity.adapter.getCount() - 1).type));
        return activity;
    }

    /** The body shows one row per content item of the server's thread, then the replies' header, the replies and "no more". */
    @Test
    public void threadBodyShowsTheServersRowKinds() throws Exception {
        ForumViewerActivity activity = open("101");
        // If the data holds no thread with tid 101, thread stays null and the content loop below
        // ends in a NullPointerException, not an assertion message.
        JsonObject thread = null;
        for (JsonElement t : ForumServer.start().data.getAsJsonArray("threads")) {
            if (t.getAsJsonObject().get("tid").getAsString().equals("101")) thread = t.getAsJsonObject();
        }
        // The expected order is one type per content item in server order, then REPLY_HEADER, one
        // REPLY per reply, then NO_MORE; for example, 3 content items and 2 replies give 7
        // entries.
        List<String> expected = new ArrayList<>();
        for (JsonElement c : thread.getAsJsonArray("content")) expected.add(c.getAsJsonObject().get("type").getAsString());
        expected.add(ForumRowFactory.Type.REPLY_HEADER);
        JsonArray replies = thread.getAsJsonArray("replies");
        for (int i = 0; i < replies.size(); i++) expected.add(ForumRowFactory.Type.REPLY);
        expected.add(ForumRowFactory.Type.NO_MORE);

        List<String> shown = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            shown.add(activity.adapter.getItem(i).type);
            // A null convertView makes the adapter build a fresh view for every row, with the list
            // view as parent, so no row reuses another's view.
            rows.add(activity.adapter.getView(i, null, (ViewGroup) activity.findViewById(com.xiaomi.bbs.R.id.list_view)));
        }
        // Running the main looper's queued work before the texts are read lets rows finish
        // whatever they posted while binding.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder();
        for (View row : rows) screen.append(texts(row));
        assertEquals(expected, shown);
        // The two messages are looked for anywhere in the joined text of all rows, not in one
        // particular row.
        assertTrue(screen.toString(), screen.toString().contains("Read the rules before you post."));
        assertTrue(screen.toString(), screen.toString().contains("Be kind to each other."));
    }

    /** A thread whose content opens with a title row (ForumTitleRow): the row shows the title. */
    @Test
    public void titleRowShowsTheThreadsTitle() throws Exception {
        ForumViewerActivity activity = open("103");
        View title = ForumThreadJobsTest.row(activity, ForumRowFactory.Type.TITLE);
        assertTrue(texts(title), texts(title).contains("Sunset over the lake"));
    }

    /** The link row shows the server's link and opens the thread that it names; a reply's time reads with its board's name. */
    @Test
    public void linkRowOpensItsThreadAndRepliesTellTheirBoard() throws Exception {
        ForumViewerActivity activity = open("101");
        JsonObject thread = TestSupport.serverRecord("threads", "tid", "101");
        // The loop doesn't stop at the first match, so with several link items the last one is the
        // one checked.
        JsonObject link = null;
        for (JsonElement c : thread.getAsJsonArray("content")) {
            if (c.getAsJsonObject().get("type").getAsString().equals("link")) link = c.getAsJsonObject();
        }
        // The reply's board name is found through the thread's fid in the boards records.
        String board = TestSupport.serverRecord("boards", "fid", thread.get("fid").getAsString()).get("name").getAsString();
        View reply = ForumThreadJobsTest.row(activity, ForumRowFactory.Type.REPLY);
        TextView time = waitFor(() -> reply.findViewById(R.id.forum_viewer_reply_time_tv)); // the row inflates its views in the background
        assertTrue(waitFor(() -> time.getText().toString().endsWith(" " + board)));

        ListView list = activity.findViewById(R.id.list_view);
        // Selecting the LINK row makes the ListView lay it out, so the title can be found and
        // tapped; with several link rows, the last one wins.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (ForumRowFactory.Type.LINK.equals(activity.adapter.getItem(i).type)) list.setSelection(i);
        }
        String title = link.get("linkTitle").getAsString();
        TestSupport.tap(waitFor(() -> TestSupport.withText(list, title)));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link.get("linkUrl").getAsString().replace("http://forum.example/t-", ""), opened.getStringExtra("extra_tid"));
    }

    /** A reply's likes are its own: the thread's likes don't show on its replies. */
    @Test
    public void replyShowsItsOwnLikesNotTheThreads() throws Exception {
        ForumViewerActivity activity = open("101");
        JsonObject thread = com.xiaomi.bbs.TestSupport.serverRecord("threads", "tid", "101");
        // The thread must have likes, or the zero counts below would hold without proving
        // anything.
        assertTrue(thread.getAsJsonArray("likes").size() > 0);
        int replies = 0;
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            ForumRowFactory.ForumRowWrap row = activity.adapter.getItem(i);
            if (ForumRowFactory.Type.REPLY.equals(row.type)) {
                replies++;
                // The cast selects assertEquals(long, long), so the count is compared by value.
                assertEquals(0L, (long) row.detailInfo.getLikeCount());
            }
        }
        // Requires at least one reply row, so the loop above did check something.
        assertTrue(replies > 0);
    }

    /**
     * A list on the forum's layout manager (ForumLayoutManager): once a smooth scroll has been asked for, the list
     * scrolls as asked, and a smooth scroll to a row below the screen scrolls the list through to it rather than
     * jumping there.
     */
    @Test
    public void forumListScrollsSmoothlyToARowAndStillScrollsAfter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ForumLayoutManager layout = new ForumLayoutManager(activity);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is 100 px high, so 30 rows make 3000 px of content and the 400 px list
                // shows four rows.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 (200 to 300) already lies inside the 400 px list, so this smooth scroll needs no
        // movement; the scrollBy after it must then move the list by exactly 150.
        list.smoothScrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 150);
        assertEquals(150, list.computeVerticalScrollOffset());

        // A one-element array lets the anonymous listener add up the dy values it is given.
        int[] scrolled = {0};
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scrolled[0] += dy;
            }
        });
        list.smoothScrollToPosition(8);
        waitFor(() -> layout.findLastCompletelyVisibleItemPosition() == 8 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE,
                Duration.ofMillis(100));
        // row 8 (800 to 900) ends at the list's bottom (400), reached by scrolling, which a jump there doesn't report
        assertEquals(500, list.computeVerticalScrollOffset());
        // The sum is positive only if the list reported scroll steps on the way to row 8.
        assertTrue(scrolled[0] > 0);
    }

    /** The thread's share buttons row: Weibo, QQ and Qzone each share the thread's link. */
    @Test
    public void shareRowsWeiboQqAndQzoneButtonsShareTheThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForumShareButtonsRow row = new ForumShareButtonsRow(activity);
        BbsThreadDetailInfo thread = new BbsThreadDetailInfo();
        thread.setThreadId("101");
        thread.setSubject("Harbour at dawn");
        // The row gets an empty list and a thread with only an id and a subject, then is bound
        // with null.
        row.setData(new ArrayList<>(), thread);
        row.bind(null);
        activity.setContentView(row);
        // The expected link is the share host's thread prefix followed by the thread id set above,
        // 101.
        String link = "http://bbs.forum.example/t-101";

        TestSupport.tap(row.findViewById(R.id.share_wb));
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareWeiBoActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals(link, weibo.getStringExtra(ShareWeiBoActivity.EXTRA_URL));
        // Each tap should append a ShareAction, so the last recorded action belongs to the button
        // just tapped.
        for (int id : new int[] {R.id.share_qq, R.id.share_qz}) {
            TestSupport.tap(row.findViewById(id));
            List<ShareAction> shared = UMShareAPI.get(activity).getShared();
            ShareAction last = shared.get(shared.size() - 1);
            // share_qq must record platform "QQ", and share_qz must record "QZONE".
            assertEquals(id == R.id.share_qq ? "QQ" : "QZONE", last.getPlatform().name());
            assertEquals(link, last.getTargetUrl());
        }
    }
}
