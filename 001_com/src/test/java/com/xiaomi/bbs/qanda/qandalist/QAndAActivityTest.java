package com.xiaomi.bbs.qanda.qandalist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import forumserver.ForumServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QAndAActivityTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The first tab ("new") lists the server's questions, the newest first. */
    @Test
    public void newTabListsTheNewestQuestionFirst() throws Exception {
        JsonObject newest = null;
        for (JsonElement e : ForumServer.start().data.getAsJsonObject("feedback").getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (newest == null || q.get("dateline").getAsLong() > newest.get("dateline").getAsLong()) newest = q;
        }
        QAndAActivity activity = Robolectric.buildActivity(QAndAActivity.class).setup().get();
        QAndAFragment first = ((List<QAndAFragment>) field(activity, "fragments")).get(0);

        QAndAListAdapter adapter = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            adapter = (QAndAListAdapter) field(first, "adapter");
            if (adapter != null && adapter.getCount() > 0) break;
            Thread.sleep(20);
        }

        assertEquals(newest.get("title").getAsString(), adapter.getItem(0).title);
    }
}
