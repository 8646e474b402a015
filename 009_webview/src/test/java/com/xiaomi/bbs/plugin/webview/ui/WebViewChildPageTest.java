package com.xiaomi.bbs.plugin.webview.ui;

import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.webview.R;

import forumserver.ForumServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The web plug-in's (500001) child page: a page's jump through the JS bridge to an intent of the
 * plug-in's intercept action opens ChildFragment in a new plug-in screen, which loads the URL the
 * intent carries. Robolectric's WebView runs no page: the test plays the engine's part.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebViewChildPageTest {
    private static final String PAGE = "http://forum.example/app/task";
    private static final String CHILD = "http://forum.example/app/medal";

    private static <T extends WebFragment> T shown(PluginActivityRoot host, Class<T> type) throws Exception {
        return waitFor(() -> {
            T page = type.cast(host.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
            return page == null || page.getView() == null ? null : page;
        });
    }

    @Test
    public void aJumpToTheInterceptActionOpensTheChildPageWithItsUrlAndTitle() throws Exception {
        ForumServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UIHelper.openWebView(app, PAGE);
        PluginActivityRoot host = Robolectric.buildActivity(PluginActivityRoot.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RootFragment root = shown(host, RootFragment.class);

        Object bridge = shadowOf((WebView) root.getView().findViewById(R.id.browser)).getJavascriptInterface("webevent");
        Method trigger = bridge.getClass().getMethod("trigger", String.class, String.class);
        trigger.setAccessible(true);
        trigger.invoke(bridge, "jump", "{\"ext\":{\"intent\":\"XMPlugin://com.xiaomi.bbs.plugin.webview.ui.ChildFragment"
                + "#Intent;action=com.xiaomi.bbs.plugin.startInterceptActivity;S.right_url=http%3A%2F%2Fforum.example%2Fapp%2Fmedal;end\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginActivityRoot.class.getName(), started.getComponent().getClassName());
        assertEquals("500001", started.getStringExtra(PluginActivityRoot.EXTRA_PLUGIN_ID));
        PluginActivityRoot childHost = Robolectric.buildActivity(PluginActivityRoot.class, started).setup().get();
        ChildFragment child = shown(childHost, ChildFragment.class);
        WebView web = child.getView().findViewById(R.id.browser);
        assertEquals(CHILD, shadowOf(web).getLastLoadedUrl());

        String page;
        try (InputStream in = new URL(CHILD).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
        if (!title.find()) fail("the page has no title");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        assertEquals("medal", childHost.getTitleText().toString());
    }
}
