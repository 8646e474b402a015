/*
 * Checks how SearchInfo.fromJSONObjectToList maps each JSON row to a SearchInfo, including rows
 * that lack most fields.
 */
package com.xiaomi.bbs.plugin.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The search results' rows as the server sends them: field names, counts sent as text, missing fields. */
@RunWith(RobolectricTestRunner.class)
public class SearchInfoTest {

    @Test
    public void serverFieldsFillTheRow() throws Exception {
        // The second row carries only a tid, to show what missing fields become.
        JSONArray json = new JSONArray("[{\"tid\":\"101\",\"forum_name\":\"Phone news\",\"author\":\"Moderator\","
                + "\"subject\":\"Welcome to the forum\",\"summary\":\"Read the rules\",\"replies\":\"1\","
                + "\"views\":\"250\",\"dateline\":1533800000},{\"tid\":\"103\"}]");

        ArrayList<SearchInfo> list = SearchInfo.fromJSONObjectToList(json);

        assertEquals(2, list.size());
        SearchInfo row = list.get(0);
        assertEquals("101", row.tid);
        assertEquals("Phone news", row.boardName);
        // The hint is filled from "subject", not from "summary".
        assertEquals("Welcome to the forum", row.hint);
        // Replies and views come as strings ("1", "250") and end up as ints.
        assertEquals(1, row.replies);
        assertEquals(250, row.views);
        assertEquals(1533800000L, row.dateline);
        // A missing subject leaves the hint null, and missing views become 0.
        assertNull(list.get(1).hint);
        assertEquals(0, list.get(1).views);
    }
}
