package com.xiaomi.bbs.activity.forum.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rush timing: before the start it counts down to the start, then to the end, and after the end it says so. */
@RunWith(RobolectricTestRunner.class)
public class ForumRushRowTest {

    /**
     * Start and end are in seconds. The countdown is cancelled so that no later tick can change
     * the title while it is read. The supplies text must come back trimmed.
     */
    private static String title(long start, long end) {
        ForumRowFactory.ForumRowWrap wrap = new ForumRowFactory.ForumRowWrap();
        wrap.content = new Gson().fromJson("{\"type\":\"rush\",\"forumRushData\":{\"startTime\":" + start
                + ",\"endTime\":" + end + ",\"supplies\":\" A phone \"}}", ThreadContent.class);
        ForumRushRow row = new ForumRushRow(RuntimeEnvironment.getApplication());
        row.bind(wrap);
        row.cancelCountdown();
        assertEquals("A phone", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
        return ((TextView) row.findViewById(com.xiaomi.passport.R.id.title)).getText().toString();
    }

    @Test
    public void titleFollowsTheClock() {
        long now = System.currentTimeMillis() / 1000;
        // 90061 s is 1 day 01:01:01. The extra 30 s keeps the minutes at 01 however slowly the
        // test runs, and the seconds are left unchecked.
        String before = title(now + 90061 + 30, now + 200000);
        assertTrue(before, before.startsWith("距抢楼开始还有 1天 01:01:"));
        // 3600 + 30 s is 01:00:30 left before the end.
        String during = title(now - 10, now + 3600 + 30);
        assertTrue(during, during.startsWith("距抢楼结束还有 0天 01:00:"));
        assertEquals("抢楼已结束", title(now - 100, now - 10));
    }
}
