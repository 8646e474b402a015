/*
 * Feeds ForumRowFactory thread details and reply pages parsed with Gson from inline JSON, then
 * compares the row kinds it makes. The tests share a viewTypes SparseArray, which the factory
 * fills and the tests count. Reply rows are made only after createDetail has been called with the
 * same array.
 */
package com.xiaomi.bbs.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetail;
import com.xiaomi.bbs.activity.forum.model.BbsThreadReplyList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of ForumRowFactory: which row kind each piece of server data becomes, and the reply paging. */
@RunWith(RobolectricTestRunner.class)
public class ForumRowFactoryTest {

    /**
     * The row kinds in list order, so a whole result can be compared with one list.
     */
    private static List<String> types(List<ForumRowFactory.ForumRowWrap> rows) {
        List<String> types = new ArrayList<>();
        for (ForumRowFactory.ForumRowWrap row : rows) types.add(row.type);
        return types;
    }

    /**
     * posts is spliced in as raw JSON, so "" gives an empty posts array and several objects can be
     * joined with commas.
     */
    private static BbsThreadReplyList page(boolean hasMore, String posts) {
        return new Gson().fromJson("{\"hasMore\":" + hasMore + ",\"posts\":[" + posts + "]}", BbsThreadReplyList.class);
    }

    /** Content rows keep the server's type; the gallery leaves out strip images (height/width at most 0.1). */
    @Test
    public void detailRowsFollowTheContentTypes() {
        // The strip's height over width is 80/1000 = 0.08, at most 0.1, so it stays out of the
        // gallery; the photo's 200/1000 = 0.2 puts it in.
        BbsThreadDetail detail = new Gson().fromJson("{\"thread\":{\"threadId\":\"1\",\"threadContent\":["
                + "{\"type\":\"text\",\"txt\":\"a\"},"
                + "{\"type\":\"image\",\"img\":\"http://x/strip.png\",\"width\":1000,\"height\":80},"
                + "{\"type\":\"image\",\"img\":\"http://x/photo.png\",\"width\":1000,\"height\":200},"
                + "{\"type\":\"hide_text\"}]}}", BbsThreadDetail.class);
        SparseArray<Integer> viewTypes = new SparseArray<>();

        List<ForumRowFactory.ForumRowWrap> rows = ForumRowFactory.createDetail(detail, viewTypes);

        assertEquals(Arrays.asList("text", "image", "image", "hide_text", ForumRowFactory.Type.REPLY_HEADER), types(rows));
        // The strip keeps its image row but has no gallery list; the photo's list holds only
        // itself, so its index in the gallery is 0.
        assertNull(rows.get(1).imgList);
        assertEquals(Arrays.asList("http://x/photo.png"), rows.get(2).imgList);
        assertEquals(0, rows.get(2).imgIndex);
        // After createDetail the map holds five entries, and the entries under keys 1 and 2 must
        // carry the same value.
        assertEquals(5, viewTypes.size());
        assertEquals(viewTypes.get(1), viewTypes.get(2));
    }

    /** An empty page is one no-reply row; a reply without a post id is error data; "no more" ends only the last page. */
    @Test
    public void replyPagesEndWithNoMoreOnlyOnTheLastPage() {
        SparseArray<Integer> viewTypes = new SparseArray<>();
        // Called with no detail only to set viewTypes up for the reply calls that follow.
        ForumRowFactory.createDetail(null, viewTypes);

        assertEquals(Arrays.asList(ForumRowFactory.Type.NO_REPLY), types(ForumRowFactory.createReply(page(false, ""), viewTypes)));

        // hasMore is true, so no closing row follows; the empty post id turns the second reply
        // into an error-data row.
        List<ForumRowFactory.ForumRowWrap> first = ForumRowFactory.createReply(page(true, "{\"postId\":\"7\"},{\"postId\":\"\"}"), viewTypes);
        assertEquals(Arrays.asList(ForumRowFactory.Type.REPLY, ForumRowFactory.Type.ERROR_DATA), types(first));

        // appendReply adds the next page; hasMore is false, so the last reply row is flagged and a
        // no-more row closes the list.
        List<ForumRowFactory.ForumRowWrap> last = ForumRowFactory.appendReply(page(false, "{\"postId\":\"8\"}"), viewTypes);
        assertEquals(Arrays.asList(ForumRowFactory.Type.REPLY, ForumRowFactory.Type.NO_MORE), types(last));
        assertTrue(last.get(0).isLast);
        // The reply pages leave the map at five entries, the same count as after the detail.
        assertEquals(5, viewTypes.size());
    }
}
