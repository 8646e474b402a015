package com.xiaomi.bbs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of a dialogue's page: times within five minutes of the row before are hidden; error and empty answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatApiManagerTest {

    @Test
    public void dialoguePageHidesCloseTimesAndTellsErrorsFromEmptyPages() {
        ChatApiManager.ChatDetailInfoResult page = ChatApiManager.analyzeChatDetailAllInfo("{\"code\":200,\"data\":{\"page\":1,"
                + "\"messagelist\":[{\"type\":1,\"msg\":\"a\",\"time\":1000},{\"type\":2,\"msg\":\"b\",\"time\":1200},"
                + "{\"type\":1,\"msg\":\"c\",\"time\":1400},{\"type\":2,\"msg\":\"d\",\"time\":1800}]}}");
        // Times are seconds, with a 300-second gap. 1200 is 200 after 1000, so it becomes 0. 1400
        // is then kept. 1800 is 400 after 1400 and kept.
        List<Long> times = new ArrayList<>();
        for (ChatDetailInfo info : page.mainList) times.add(info.getTime());
        // each row is compared with the row kept before it, whose time may already be hidden
        assertEquals("[1000, 0, 1400, 1800]", times.toString());
        assertEquals(1, page.page);

        // An error answer leaves mainList null, while an empty page gives an empty list. Callers
        // tell the two apart by null versus empty.
        ChatApiManager.ChatDetailInfoResult refused = ChatApiManager.analyzeChatDetailAllInfo("{\"code\":401,\"msg\":\"not signed in\"}");
        assertEquals(401, refused.code);
        assertNull(refused.mainList);
        ChatApiManager.ChatDetailInfoResult empty = ChatApiManager.analyzeChatDetailAllInfo("{\"code\":200,\"data\":{\"page\":3,\"messagelist\":[]}}");
        assertTrue(empty.mainList.isEmpty());
    }
}
