/*
 * Builds rush-type thread content from JSON whose start and end times are set relative to now,
 * binds it to a ForumRushRow, and reads the row's title and sub-title. The title helper stops the
 * countdown right after bind, so the text it reads is what bind itself wrote. The first test
 * covers the three phases of a rush. The second binds twice and lets time pass, so that a ticker
 * left from the first bind would have a chance to overwrite the second rush's text.
 */
package com.xiaomi.bbs.activity.forum.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rush timing: before the start it counts down to the start, then to the end, and after the end it says so. */
@RunWith(RobolectricTestRunner.class)
public class ForumRushRowTest {

    private static ForumRowFactory.ForumRowWrap rush(long start, long end, String supplies) {
        ForumRowFactory.ForumRowWrap wrap = new ForumRowFactory.ForumRowWrap();
        // Times are epoch seconds. The supplies value is wrapped in a space on each side, and the
        // sub-title check in title expects it without them.
        wrap.content = new Gson().fromJson("{\"type\":\"rush\",\"forumRushData\":{\"startTime\":" + start
                + ",\"endTime\":" + end + ",\"supplies\":\" " + supplies + " \"}}", ThreadContent.class);
        return wrap;
    }

    private static String title(long start, long end) {
        ForumRushRow row = new ForumRushRow(RuntimeEnvironment.getApplication());
        row.bind(rush(start, end, "A phone"));
        // Cancelling before reading keeps a tick from rewriting the title between bind and the
        // read.
        row.cancelCountdown();
        assertEquals("A phone", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
        return ((TextView) row.findViewById(com.xiaomi.passport.R.id.title)).getText().toString();
    }

    @Test
    public void titleFollowsTheClock() {
        long now = System.currentTimeMillis() / 1000;
        // 90061 seconds is 1 day, 1 hour, 1 minute and 1 second; the extra 30 keeps the minute
        // stable while the test runs, so only the text up to the minutes is checked.
        String before = title(now + 90061 + 30, now + 200000);
        assertTrue(before, before.startsWith("距抢楼开始还有 1天 01:01:"));
        // Started 10 seconds ago with 3630 seconds left, so the end countdown reads 0 days 01:00
        // plus some seconds.
        String during = title(now - 10, now + 3600 + 30);
        assertTrue(during, during.startsWith("距抢楼结束还有 0天 01:00:"));
        // Both times lie in the past, so the ended text is shown whole.
        assertEquals("抢楼已结束", title(now - 100, now - 10));
    }

    /** A row counting down to one rush's start, then bound to a rush that has ended, keeps showing the ended rush. */
    @Test
    public void reboundToAnEndedRushKeepsIt() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        ForumRushRow row = new ForumRushRow(RuntimeEnvironment.getApplication());
        row.bind(rush(now + 3600, now + 7200, "A phone"));
        row.bind(rush(now - 100, now - 10, "A tripod"));
        // Idling 1.5 seconds lets a tick scheduled by the first bind run if the second bind did
        // not stop it.
        TestSupport.keepIdling(1500); // the old ticker's first tick is due after a second
        row.cancelCountdown();
        assertEquals("抢楼已结束", ((TextView) row.findViewById(com.xiaomi.passport.R.id.title)).getText().toString());
        assertEquals("A tripod", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
    }
}
