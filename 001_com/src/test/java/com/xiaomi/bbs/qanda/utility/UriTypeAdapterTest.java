package com.xiaomi.bbs.qanda.utility;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.gson.Gson;
import com.xiaomi.bbs.qanda.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriTypeAdapterTest {

    static class Attachment {
        Uri uri;
    }

    /** Through the app's Gson a Uri is written as its string and read back to the same Uri. */
    @Test
    public void uriRoundTripsAsAString() {
        Gson gson = GsonUtil.newGson();
        Attachment a = new Attachment();
        a.uri = Uri.parse("content://media/external/images/media/7?x=1");

        String json = gson.toJson(a);
        assertEquals("{\"uri\":\"content://media/external/images/media/7?x\\u003d1\"}", json);
        assertEquals(a.uri, gson.fromJson(json, Attachment.class).uri);
    }
}
