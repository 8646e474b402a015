package com.xiaomi.bbs.business.feedback.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VolleyRequestPathManagerTest {

    /** A request path is the caller's name followed by the time it was made, as the tag of its requests. */
    @Test
    public void pathIsTheNameAndTheTime() {
        // The two clock reads bracket the call, so the embedded time is checked without fixing the
        // clock.
        long before = System.currentTimeMillis();
        String path = VolleyRequestPathManager.getInstance().generateRequestPath("FeedbackDetailActivity");
        long after = System.currentTimeMillis();

        assertTrue(path.startsWith("FeedbackDetailActivity"));
        // The name and time have no separator between them, so everything after the name must
        // parse as a long.
        long time = Long.parseLong(path.substring("FeedbackDetailActivity".length()));
        assertTrue(time >= before && time <= after);
    }
}
