package com.xiaomi.bbs.webview.ui;

import static com.xiaomi.bbs.TestSupport.serverRecord;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: a web page in the app's own web view fragment, as plug-in 500001's host opens it when the
 * server names that fragment as the plug-in's root: the page loads, and its JS bridge calls
 * (webevent.trigger) are carried out by the executors and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewRootFragmentTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** What the page's script does: webevent.trigger(event, data). */
    private static void trigger(WebView web, String event, String data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("webevent");
        Method trigger = bridge.getClass().getDeclaredMethod("trigger", String.class, String.class);
        trigger.setAccessible(true);
        trigger.invoke(bridge, event, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLoadsAndItsBridgeCallsAreCarriedOut() throws Exception {
        JsonObject plugin = serverRecord("plugins", "id", "500001");
        JsonObject user = serverRecord("users", "uid", "10001");
        JsonObject pluginBefore = plugin.deepCopy();
        JsonObject userBefore = user.deepCopy();
        plugin.addProperty("root", WebViewRootFragment.class.getName());
        user.addProperty("signed_on", "");
        try {
            signInOnOwnThread("10001");
            int total = user.get("sign_total").getAsInt();

            // as the sign-in screen opens its task page
            String page = "http://bbs.forum.example/app/signtask";
            Bundle extra = new Bundle();
            extra.putString("root_url", page);
            Intent intent = new UIHelper.PluginBuilder("500001", 5).withExtBundle(extra).build(RuntimeEnvironment.getApplication());
            PluginActivityRoot host = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
            waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("WebViewRootFragment") != null);
            WebViewRootFragment fragment = (WebViewRootFragment) host.getSupportFragmentManager().findFragmentByTag("WebViewRootFragment");
            assertNotNull(fragment);
            WebView web = fragment.getView().findViewById(R.id.browser);
            assertEquals(page, shadowOf(web).getLastLoadedUrl());

            // the page signs in for the day (ApiExecutor): done on the server, its callback answered
            trigger(web, "invoke", "{\"name\":\"sign\",\"callback\":\"onSigned\"}");
            waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onSigned("));
            assertEquals(total + 1, user.get("sign_total").getAsInt());
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:onSigned('sign','1',"));

            // the page opens a thread (ThreadExecutor)
            trigger(web, "view_thread", "{\"text\":\"101\"}");
            Intent thread = shadowOf(host).getNextStartedActivity();
            assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());

            // the page shares itself (ShareExecutor): the share panel shows, Weibo gets its title and link
            trigger(web, "share", "{\"hd_mode\":\"normal\",\"callback\":\"onShared\",\"data\":{\"title\":\"Sign-in tasks\","
                    + "\"content\":\"Sign in every day\",\"url\":\"" + page + "\"}}");
            android.support.v4.app.DialogFragment panel =
                    (android.support.v4.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("share");
            android.widget.GridView targets = panel.getDialog().findViewById(R.id.share_grid_view);
            targets.performItemClick(targets.getChildAt(2), 2, 2);
            Intent weibo = shadowOf(host).getNextStartedActivity();
            assertEquals(com.xiaomi.bbs.share.shareplatforms.ShareWeiBoActivity.class.getName(), weibo.getComponent().getClassName());
            assertEquals("Sign-in tasks", weibo.getStringExtra("title"));
            assertEquals(page, weibo.getStringExtra("url"));

            // the page closes itself (ControllerExecutor)
            trigger(web, "controller", "close");
            assertTrue(host.isFinishing());
        } finally {
            for (String key : pluginBefore.keySet()) plugin.add(key, pluginBefore.get(key));
            for (String key : new String[]{"sign_total", "sign_days", "signed_on"}) user.add(key, userBefore.get(key));
        }
    }

    /** A page's jump to another plug-in hands the page's extras (here the user page's AuthorId) on to it. */
    @Test
    public void jumpHandsItsExtrasToThePlugin() throws Exception {
        JsonObject plugin = serverRecord("plugins", "id", "500001");
        JsonObject pluginBefore = plugin.deepCopy();
        plugin.addProperty("root", WebViewRootFragment.class.getName());
        try {
            Bundle extra = new Bundle();
            extra.putString("root_url", "http://bbs.forum.example/app/signtask");
            Intent intent = new UIHelper.PluginBuilder("500001", 5).withExtBundle(extra).build(RuntimeEnvironment.getApplication());
            WebViewRootFragment fragment = TestSupport.openPlugin(intent, "WebViewRootFragment");

            trigger(fragment.getView().findViewById(R.id.browser), "jump",
                    "{\"ext\":{\"intent\":\"#Intent;S.extra_plugin_id=200001;end\",\"AuthorId\":\"10002\"}}");
            Intent user = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals("200001", user.getStringExtra(PluginActivityRoot.EXTRA_PLUGIN_ID));
            assertEquals("10002", user.getBundleExtra(PluginActivityRoot.EXTRA_STRING_ARRAY).getString("AuthorId"));
        } finally {
            for (String key : pluginBefore.keySet()) plugin.add(key, pluginBefore.get(key));
        }
    }
}
