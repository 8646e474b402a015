/*
 * Drives one thread screen through paging, the jump to the replies, a refresh and a double tap,
 * all against the forum server's data for thread 103. The test first pads that thread's replies in
 * the server's JSON to 25, so the first page of 20 leaves a second page of 5. count tallies
 * adapter rows of one type, and detailRequests counts thread-detail requests in the server's log.
 * The steps run in order on one activity, and each step idles the main looper so posted scrolls
 * and loads land before the assertions.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;

import forumserver.ForumServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A thread with more replies than a page: the next page at the end, the jump to the replies, refresh, the title's double tap and back. */
@RunWith(RobolectricTestRunner.class)
public class ForumViewerReadingTest {

    /**
     * Counts rows whose type equals the given string. The call is made on type, so it must not be
     * null, while rows with a null type are simply skipped.
     */
    static int count(ForumViewerActivity activity, String type) {
        int n = 0;
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (type.equals(activity.adapter.getItem(i).type)) n++;
        }
        return n;
    }

    /**
     * Holds the log list's monitor while it streams the list, so a writer that locks the same list
     * can't change it mid-count. Every logged line containing the thread-detail path counts once.
     */
    static long detailRequests() {
        synchronized (ForumServer.start().log) {
            return ForumServer.start().log.stream().filter(l -> l.contains("/bbsapp/thread/threaddetail")).count();
        }
    }

    @Test
    public void repliesPageJumpRefreshTapAndBack() throws Exception {
        // Looks up the thread by tid. If no thread 103 exists, thread stays null and the replies
        // lookup that follows throws.
        JsonObject thread = null;
        for (com.google.gson.JsonElement e : ForumServer.start().data.getAsJsonArray("threads")) {
            if (e.getAsJsonObject().get("tid").getAsString().equals("103")) thread = e.getAsJsonObject();
        }
        JsonArray replies = thread.getAsJsonArray("replies");
        // Pads the server's own JSON in place, so the extra replies stay for the rest of the run.
        // Ids follow the current size: with 3 replies, the first one added has pid 5003 and
        // message "Reply 4", and each added dateline is 60 later than the one before.
        while (replies.size() < 25) {
            JsonObject r = new JsonObject();
            r.addProperty("pid", String.valueOf(5000 + replies.size()));
            r.addProperty("authorid", "10001");
            r.addProperty("message", "Reply " + (replies.size() + 1));
            r.addProperty("dateline", 1534000000 + replies.size() * 60);
            replies.add(r);
        }

        // The call only records an intent on the application, and the activity is built by hand
        // from that intent.
        UIHelper.viewThread(RuntimeEnvironment.getApplication(), "103", "", "", 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ForumViewerActivity activity = Robolectric.buildActivity(ForumViewerActivity.class, intent).setup().get();
        waitFor(() -> count(activity, ForumRowFactory.Type.REPLY) > 0);
        // The first page holds 20 of the 25 replies, and there is no "no more" row because a page
        // remains.
        assertEquals(20, count(activity, ForumRowFactory.Type.REPLY));
        assertEquals(0, count(activity, ForumRowFactory.Type.NO_MORE));

        // the jump to the replies (the bottom bar's reply count)
        ListView list = activity.findViewById(R.id.list_view);
        // The tap posts the scroll to the replies, so the looper must run before the first visible
        // position moves off 0.
        tap(activity.findViewById(R.id.forum_viewer_reply_panel));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);

        // the end of the list asks for the next page; the last one ends in "no more"
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        // The idle scroll state is delivered by hand, since setSelection alone only moves the
        // list. With the last row visible it asks for the next page, which adds the other 5 (20 +
        // 5 = 25) and ends in "no more".
        activity.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> count(activity, ForumRowFactory.Type.NO_MORE) > 0);
        assertEquals(25, count(activity, ForumRowFactory.Type.REPLY));

        // a pull to refresh loads the thread again from its first page (the layout's refresh
        // handler, as a pull calls it; Robolectric's frozen clock never ends the pull's scroll)
        long before = detailRequests();
        PtrFrameLayout ptr = activity.findViewById(R.id.ptrLayout);
        // Reads the layout's private handler field by name, so this breaks if the library renames
        // mPtrHandler.
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((in.srain.cube.views.ptr.PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        // Both conditions are needed: a new request alone doesn't show the list has changed, and a
        // count back at 20 shows the 25 rows were replaced by the first page rather than added to.
        waitFor(() -> detailRequests() > before && count(activity, ForumRowFactory.Type.REPLY) == 20);
        assertEquals(before + 1, detailRequests());
        assertEquals(20, count(activity, ForumRowFactory.Type.REPLY));

        // a double tap on the title goes back to the top; back closes the thread
        list.setSelection(10);
        long t = android.os.SystemClock.uptimeMillis();
        android.view.View title = activity.findViewById(R.id.title_bar_title);
        for (int i = 0; i < 2; i++) {
            // Two down/up pairs 100 ms apart, each up 20 ms after its down, all timed from
            // uptimeMillis so the events share the clock the views read.
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(t + i * 100, t + i * 100, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(t + i * 100, t + i * 100 + 20, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
