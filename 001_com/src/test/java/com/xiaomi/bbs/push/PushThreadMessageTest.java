/*
 * The push click path is followed through three screens. A clicked-message broadcast goes to the
 * app, and the main looper is drained so the receiver can run. Each screen the previous one
 * started is then built by hand from that intent. Control only moves on when the next activity is
 * built from the intent popped off Robolectric's started-activity queue. The thread test then
 * polls the list's rendered text until content from ForumServer arrives. It also waits on the poll
 * row so that no inflation spills into the next test.
 */
package com.xiaomi.bbs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.forum.row.ForumVoteRow;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tapping a thread's push message opens the main screen, which opens that thread from the server. */
@RunWith(RobolectricTestRunner.class)
public class PushThreadMessageTest {

    /**
     * Collects the text of every TextView in the subtree, depth first, one line each. Leaf views
     * that are not TextViews add nothing, so a row without text yields an empty string.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** What the thread's list shows, row by row. */
    private static String screen(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh with a null convertView, so this reads what the adapter would
        // show now without the list being laid out. Every call inflates all rows again.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    @Test
    public void tappedThreadMessageOpensTheThread() throws Exception {
        // The thread screen built below loads thread 101 from this server, so it must be running
        // before anything is fetched.
        ForumServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The payload's type_id "0" with a tid routes the tap to a thread. The second test uses
        // type_id "11" with only an author_id.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(
                        "{\"type_id\":\"0\",\"tid\":\"101\",\"board_name\":\"Phone news\",\"author_id\":\"10002\"}", "mibbs", null, true)));
        // Under Robolectric, sendBroadcast only queues delivery on the main looper. idle() runs
        // the receiver, so MainActivity's start is recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        // This pops the oldest intent the application itself started. If it were null, the next
        // line would throw a NullPointerException rather than fail an assertion.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // setup() runs create, start and resume, during which MainActivity reads the forwarded
        // intent and starts the target. That start is recorded on the activity's shadow, which is
        // why it is read from home and not from app.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(ForumViewerActivity.class.getName(), open.getComponent().getClassName());

        // The viewer gets the very intent MainActivity started, so it loads the tid carried over
        // from the push payload.
        ForumViewerActivity thread = Robolectric.buildActivity(ForumViewerActivity.class, open).setup().get();
        ListView list = thread.findViewById(R.id.list_view);
        // Each pass idles the main looper so results posted from background loading reach the
        // adapter, then sleeps 20 ms. The loop ends on the expected text or after 15 s. On timeout
        // the assertion below fails.
        for (long end = System.currentTimeMillis() + 15000; !screen(list).contains("Read the rules") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String shown = screen(list);
        // The whole screen text is the failure message, so a failed run shows what did render.
        assertTrue(shown, shown.contains("Read the rules before you post."));
        // The thread's rows (its poll, its replies) inflate off the main thread in one queue: once a poll row built
        // last is filled, no row built above posts its layout into the next test's start.
        ForumVoteRow vote = lastBuiltVoteRow(list);
        assertTrue(TestSupport.waitFor(() -> vote.getChildCount() > 0));
    }

    /** Builds the thread's rows up to its poll's and returns that row, the last built. */
    private static ForumVoteRow lastBuiltVoteRow(ListView list) {
        // Rows are built in adapter order with a null convertView, so every row above the poll row
        // is built before that row is returned.
        for (int i = 0; ; i++) {
            View vote = TestSupport.findView(list.getAdapter().getView(i, null, list), v -> v instanceof ForumVoteRow);
            if (vote != null) return (ForumVoteRow) vote;
        }
    }

    /** A tapped author's message opens the main screen, which opens that author's page. */
    @Test
    public void tappedAuthorMessageOpensTheAuthorsPage() throws Exception {
        // This test only reads which intents are started and with what extras, so it waits on no
        // screen content.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(
                        "{\"type_id\":\"11\",\"author_id\":\"10002\"}", "mibbs", null, true)));
        shadowOf(Looper.getMainLooper()).idle();

        // As above, the receiver's start goes on the application's queue and MainActivity's start
        // goes on its own.
        Intent main = shadowOf(app).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(com.xiaomi.bbs.activity.GalleryAuthorPage.class.getName(), open.getComponent().getClassName());
        // author_id arrives as the JSON string "10002" but must be forwarded as a long "authorId"
        // extra. The default of -1 makes a missing extra fail the comparison.
        assertEquals(10002L, open.getLongExtra("authorId", -1));
    }
}
