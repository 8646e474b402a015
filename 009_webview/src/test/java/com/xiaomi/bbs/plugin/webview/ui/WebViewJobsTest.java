package com.xiaomi.bbs.plugin.webview.ui;

import static com.xiaomi.bbs.TestSupport.openPlugin;
import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web plug-in (500001), opened as UIHelper.openWebView opens a forum page. Robolectric's
 * WebView runs no page: the test plays the engine's part, fetching the page from the server
 * stand-in and handing the fragment's clients what the engine would (its title, its script's
 * bridge call).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebViewJobsTest {
    private static final String PAGE = "http://forum.example/app/task";

    @BeforeClass
    public static void startServer() {
        ForumServer.start();
    }

    private static RootFragment open(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UIHelper.openWebView(app, url);
        Intent started = shadowOf(app).getNextStartedActivity();
        return openPlugin(started, "RootFragment");
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) fail("not in the page: " + regex);
        return m.group(1);
    }

    @Test
    public void theRootUrlLoadsAndThePagesTitleShows() throws Exception {
        RootFragment root = open(PAGE);
        WebView web = root.getView().findViewById(R.id.browser);
        ShadowWebView engine = shadowOf(web);
        assertEquals(PAGE, engine.getLastLoadedUrl());

        String title = find("<title>(.*?)</title>", fetch(engine.getLastLoadedUrl()));
        engine.getWebChromeClient().onReceivedTitle(web, title);

        assertEquals("task", ((PluginActivityRoot) root.getActivity()).getTitleText().toString());
    }

    @Test
    public void thePagesBridgeCallSetsUpTheMenuTextWhoseTapOpensTheLinkItNames() throws Exception {
        RootFragment root = open(PAGE);
        WebView web = root.getView().findViewById(R.id.browser);
        Matcher call = Pattern.compile("webevent\\.trigger\\('(.*?)', '(.*?)'\\)").matcher(fetch(PAGE));
        if (!call.find()) fail("the page makes no bridge call");

        Object bridge = shadowOf(web).getJavascriptInterface("webevent");
        Method trigger = bridge.getClass().getMethod("trigger", String.class, String.class);
        trigger.setAccessible(true);
        trigger.invoke(bridge, call.group(1), call.group(2));
        shadowOf(Looper.getMainLooper()).idle();

        PluginActivityRoot host = (PluginActivityRoot) root.getActivity();
        assertEquals(View.VISIBLE, host.getRightTv().getVisibility());
        assertEquals("medal", host.getRightTv().getText().toString());

        tap(host.getRightTv());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://forum.example/app/medal", opened.getDataString());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorCoverWithTheEnginesDescription() throws Exception {
        RootFragment root = open("http://forum.example/nowhere");
        WebView web = root.getView().findViewById(R.id.browser);
        assertEquals(View.GONE, root.getView().findViewById(R.id.cover_container).getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://forum.example/nowhere");

        assertEquals(View.VISIBLE, root.getView().findViewById(R.id.cover_container).getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED",
                ((android.widget.TextView) root.getView().findViewById(R.id.error_info)).getText().toString());
    }

    /** The bridge's other events: copyToClipboard copies the text, jump without an intent tells so, hide_menu hides the menu. */
    @Test
    public void theBridgeCopiesJumpsAndHidesTheMenu() throws Exception {
        RootFragment root = open(PAGE);
        WebView web = root.getView().findViewById(R.id.browser);
        Object bridge = shadowOf(web).getJavascriptInterface("webevent");
        Method trigger = bridge.getClass().getMethod("trigger", String.class, String.class);
        trigger.setAccessible(true);
        PluginActivityRoot host = (PluginActivityRoot) root.getActivity();

        trigger.invoke(bridge, "copyToClipboard", "{\"text\":\"http://forum.example/app/task\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://forum.example/app/task", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        trigger.invoke(bridge, "jump", "{\"text\":\"medal\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("错误的参数", ShadowToast.getTextOfLatestToast());

        trigger.invoke(bridge, "setup_menu", "{\"text\":\"medal\"}");
        trigger.invoke(bridge, "hide_menu", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, host.getRightTv().getVisibility());
    }
}
