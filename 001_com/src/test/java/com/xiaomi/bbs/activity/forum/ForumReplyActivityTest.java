/*
 * Posts replies to thread 102 in board 3 through the reply screen, built from an intent that
 * carries the viewer's extras. The first test sends text and pumps the main looper until the
 * screen finishes, then checks that the server's replies array grew by one with that text and
 * author. The second sends blank text and waits for the refusal toast, with the replies unchanged
 * and the screen still open.
 */
package com.xiaomi.bbs.activity.forum;

import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Replying to a thread from the reply screen, with the extras that ForumViewerActivity.toReply gives it. */
@RunWith(RobolectricTestRunner.class)
public class ForumReplyActivityTest {

    @Test
    public void replyIsOnTheServer() throws Exception {
        // The replies array is live, so later growth shows up here. It stays null if there is no
        // thread 102.
        JsonArray replies = null;
        for (JsonElement t : ForumServer.start().data.getAsJsonArray("threads")) {
            if (t.getAsJsonObject().get("tid").getAsString().equals("102")) replies = t.getAsJsonObject().getAsJsonArray("replies");
        }
        int before = replies.size();
        signIn("10001");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumReplyActivity.class)
                .putExtra(ForumConstants.EXTRA_KEY_TID, "102").putExtra(ForumConstants.EXTRA_KEY_FID, "3")
                .putExtra(ForumConstants.EXTRA_IS_ESSAY, false);
        ForumReplyActivity activity = Robolectric.buildActivity(ForumReplyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.reply_content)).setText("Long-press the home screen.");
        tap(activity.findViewById(R.id.reply_send));
        // Idles the main looper and sleeps 20 ms at a time, until the screen finishes or 10 s
        // pass. A timeout falls through to the assertion, which then fails.
        for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(activity.isFinishing());
        assertEquals(before + 1, replies.size());
        // The new reply sits at index before, at the end of the array.
        JsonObject reply = replies.get(before).getAsJsonObject();
        assertEquals("Long-press the home screen.", reply.get("message").getAsString());
        assertEquals("10001", reply.get("authorid").getAsString());
    }

    /** An empty reply: the server refuses it, and the screen stays with the server's answer. */
    @Test
    public void emptyReplyIsRefusedWithTheServersAnswer() throws Exception {
        JsonArray replies = TestSupport.serverRecord("threads", "tid", "102").getAsJsonArray("replies");
        int before = replies.size();
        signIn("10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumReplyActivity.class)
                .putExtra(ForumConstants.EXTRA_KEY_TID, "102").putExtra(ForumConstants.EXTRA_KEY_FID, "3");
        ForumReplyActivity activity = Robolectric.buildActivity(ForumReplyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.reply_content)).setText("  ");
        TestSupport.tap(activity.findViewById(R.id.reply_send));
        // String.valueOf turns a missing toast into "null" instead of throwing, so the wait just
        // keeps polling.
        TestSupport.waitFor(() -> "回复内容不能为空".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(before, replies.size());
        assertFalse(activity.isFinishing());
    }
}
