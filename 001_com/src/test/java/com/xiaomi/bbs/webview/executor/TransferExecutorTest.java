package com.xiaomi.bbs.webview.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.webview.ui.WebViewRootFragment;

import forumserver.ForumServer;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: a page in the app's web view fragment (plug-in 500001 when the server names that fragment
 * as its root) asks the JS bridge's transfer executor to open a screen, here the picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferExecutorTest {

    @Test
    public void pagesTransferCallOpensTheScreenItNames() throws Exception {
        JsonObject plugin = null;
        for (JsonElement e : ForumServer.start().data.getAsJsonArray("plugins")) {
            if (e.getAsJsonObject().get("id").getAsString().equals("500001")) plugin = e.getAsJsonObject();
        }
        JsonElement root = plugin.get("root");
        plugin.addProperty("root", WebViewRootFragment.class.getName());
        try {
            Bundle extra = new Bundle();
            extra.putString("root_url", "http://bbs.forum.example/app/album");
            Intent intent = new UIHelper.PluginBuilder("500001", 5).withExtBundle(extra).build(RuntimeEnvironment.getApplication());
            PluginActivityRoot host = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                    && host.getSupportFragmentManager().findFragmentByTag("WebViewRootFragment") == null; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            WebViewRootFragment fragment = (WebViewRootFragment) host.getSupportFragmentManager().findFragmentByTag("WebViewRootFragment");
            assertNotNull(fragment);
            WebView web = fragment.getView().findViewById(R.id.browser);

            // what the page's script does: webevent.trigger("transfer", data); the pictures' size suffix is dropped
            Object bridge = shadowOf(web).getJavascriptInterface("webevent");
            Method trigger = bridge.getClass().getDeclaredMethod("trigger", String.class, String.class);
            trigger.setAccessible(true);
            trigger.invoke(bridge, "transfer", "{\"a\":\"intent:#Intent;component=com.xiaomi.bbs/.activity.PhotoViewerActivity;end\","
                    + "\"b\":{\"ext_data_list\":[\"http://cdn.forum.example/b2c-bbs/cn/attachment/welcome!200x200.jpg\","
                    + "\"http://cdn.forum.example/b2c-bbs/cn/attachment/sunset.jpg\"],\"ext_cur_index\":1,\"ext_subject\":\"Album\"}}");
            shadowOf(Looper.getMainLooper()).idle();

            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(PhotoViewerActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(Arrays.asList("http://cdn.forum.example/b2c-bbs/cn/attachment/welcome.jpg",
                    "http://cdn.forum.example/b2c-bbs/cn/attachment/sunset.jpg"), open.getStringArrayListExtra("ext_data_list"));
            PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, open).setup().get();
            assertEquals("2/2", ((TextView) viewer.findViewById(R.id.photo_viewer_index)).getText().toString());
        } finally {
            plugin.add("root", root);
        }
    }
}
