/*
 * Drives the reply-hide plug-in end to end against the local ForumServer. Each test starts the
 * server, signs in an account, opens the plug-in for thread 102 and checks what its list ends up
 * holding. open builds the plug-in intent, lets Robolectric set up the activity and polls until
 * the list view exists. hiddenReplyCalls counts requests to the hidden-reply path in the server's
 * log. Account 10002 gets two rows back, while account 10001's request reaches the server but
 * leaves the list empty.
 */
package com.xiaomi.bbs.plugin.reply.hide.ui;

import static com.xiaomi.bbs.TestSupport.keepIdling;
import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.reply.hide.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The reply-hide plug-in, opened as a plug-in push opens it ("1000001" with the thread's id as extra_tid). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReplyHideJobsTest {

    /** Opens the hidden replies of thread tid and returns their list once the plug-in's root shows it. */
    private static ListView open(String tid) throws Exception {
        // The thread id travels only in the extra bundle under "extra_tid"; the plug-in id and
        // address go to the builder.
        Bundle extra = new Bundle();
        extra.putString("extra_tid", tid);
        PluginActivityRoot activity = Robolectric.buildActivity(PluginActivityRoot.class,
                new UIHelper.PluginBuilder("1000001", "https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/10")
                        .withExtBundle(extra).build(RuntimeEnvironment.getApplication())).setup().get();
        // The list is found by id once the plug-in's content is in place, which can happen after
        // setup returns, hence the polling.
        return waitFor(() -> (ListView) activity.findViewById(R.id.hide_list));
    }

    /**
     * Counts every logged request whose line contains the hidden-reply path, holding the log
     * list's lock while streaming over it.
     */
    private static int hiddenReplyCalls() {
        synchronized (ForumServer.start().log) {
            return (int) ForumServer.start().log.stream().filter(l -> l.contains("/bbsapp/thread/gethidereply")).count();
        }
    }

    @Test
    public void moderatorSeesTheThreadsHiddenReplies() throws Exception {
        ForumServer.start();
        signIn("10002");
        ListView list = open("102");

        // Rows arrive asynchronously after the request completes, so this polls until the adapter
        // holds exactly two.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Passing null as the recycled view makes the adapter inflate and bind a fresh row, so the
        // texts read below are the ones it sets.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Found it, thanks.", ((TextView) first.findViewById(R.id.forum_viewer_reply_content_tv)).getText().toString());
        assertEquals("3#", ((TextView) first.findViewById(R.id.forum_viewer_reply_item_floor)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("4#", ((TextView) second.findViewById(R.id.forum_viewer_reply_item_floor)).getText().toString());
    }

    @Test
    public void memberIsRefusedAndTheListStaysEmpty() throws Exception {
        ForumServer.start();
        signIn("10001");
        // The count is taken before opening, so the wait below ends only on this test's own
        // request, not on earlier ones in the shared log.
        int before = hiddenReplyCalls();
        ListView list = open("102");

        waitFor(() -> hiddenReplyCalls() > before);
        // Idling after the request lets its answer be handled; without it the zero below could be
        // checked before the response arrives and pass for the wrong reason.
        keepIdling(500);
        assertEquals(0, list.getAdapter().getCount());
    }
}
