/*
 * Calls the hidden-reply request directly and checks the result object for the cases that fill no
 * list. Account 10001 is refused with the server's status and text, account 10002 asking for a
 * page past the end still gets the status and hidden count, and an empty thread id yields no
 * result object at all.
 */
package com.xiaomi.bbs.plugin.reply.hide.util;

import static com.xiaomi.bbs.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.bbs.activity.ForumViewerActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** What the hidden-reply request gives back on a refusal, past the last page, and with no thread. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReplyHideApiHelperTest {

    @Test
    public void refusalKeepsTheServersTextAndNoList() throws Exception {
        ForumServer.start();
        signIn("10001");
        ForumViewerActivity.BbsThreadDetailInfoResult result = ReplyHideApiHelper.getReplyHideApiHelper("102", 1, 20);
        // The refusal's status and message are copied into the result, while threadList stays null
        // rather than becoming an empty list.
        assertEquals(403, result.code);
        assertEquals("only moderators see the hidden replies", result.errorDescription);
        assertNull(result.threadList);
    }

    @Test
    public void pagePastTheEndLeavesTheListUnsetAndNoThreadAsksNothing() throws Exception {
        ForumServer.start();
        signIn("10002");
        // Page 2 at 20 per page starts past the thread's two hidden replies, so the count is still
        // reported but no list is set.
        ForumViewerActivity.BbsThreadDetailInfoResult result = ReplyHideApiHelper.getReplyHideApiHelper("102", 2, 20);
        assertEquals(200, result.code);
        assertEquals(2, result.hideCount);
        assertNull(result.threadList);
        // An empty tid returns null instead of a result object.
        assertNull(ReplyHideApiHelper.getReplyHideApiHelper("", 1, 20));
    }
}
