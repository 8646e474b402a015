/*
 * Helpers here do the page engine's work. fetch() downloads a loaded URL's HTML over java.net, and
 * regexes pull out the title, the links or the script's first bridge call. Those are then replayed
 * into the fragment's WebChromeClient, WebViewClient or "webevent" interface as ShadowWebView
 * recorded them. openTaskPage() and trigger() are also used by other tests. Each test follows one
 * route into a WebViewRootFragment and asserts on the URL loaded, the intents started or the
 * host's title bar. Tests that change the server's user data restore the touched keys in finally.
 */
package com.xiaomi.bbs.webview.ui;

import static com.xiaomi.bbs.TestSupport.findView;
import static com.xiaomi.bbs.TestSupport.openPlugin;
import static com.xiaomi.bbs.TestSupport.openTab;
import static com.xiaomi.bbs.TestSupport.serverUser;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.texts;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.sign.widget.NewSignPreference;
import com.xiaomi.bbs.activity.usercenter.TaskFragment;
import com.xiaomi.bbs.fragment.PublicSurveyFragment;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.share.shareplatforms.ShareWeiBoActivity;

import forumserver.ForumServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Web pages: plug-in 500001, whose root the server names as the app's own WebViewRootFragment, opened
 * from the screens that open a page. Robolectric's WebView runs no page: the tests play the engine's
 * part, fetching the page from the server stand-in and handing the fragment's clients its title, its
 * links and its script's bridge calls (webevent.trigger).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewRootFragmentTest {

    /**
     * Every test here signs in, so the account is signed out after each one.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Blocking fetch on the test thread: the whole body is read and decoded as UTF-8. An
     * unreachable URL throws.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static WebView browser(WebViewRootFragment page) {
        // The fragment's WebView is always found by the browser id in its own view tree.
        return page.getView().findViewById(R.id.browser);
    }

    /** What the engine does with a page that it loaded: the page's title goes to the chrome client. */
    static String showTitle(WebViewRootFragment page) throws Exception {
        WebView web = browser(page);
        // The match is non-greedy and . does not match line breaks, so the first single-line title
        // is taken. A title split across lines is not found, and the assertTrue fails.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        assertTrue(title.find());
        // Hands the title to the chrome client the fragment registered, as an engine would after
        // loading, so the host's title bar updates.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        // The page's host is always a PluginActivityRoot here, and its title bar text is what the
        // page set.
        return ((PluginActivityRoot) page.getActivity()).getTitleText().toString();
    }

    /** What the page's script does: webevent.trigger(event, data). */
    public static void trigger(WebView web, String event, String data) throws Exception {
        // Takes the object the fragment registered under "webevent". getDeclaredMethod finds
        // trigger only on the bridge's own class, and setAccessible lets it run even when that
        // class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("webevent");
        Method trigger = bridge.getClass().getDeclaredMethod("trigger", String.class, String.class);
        trigger.setAccessible(true);
        trigger.invoke(bridge, event, data);
        // Idles the main looper so work the bridge posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in, the task centre (TaskFragment) shows; a tap on its first task opens the task's page. */
    public static WebViewRootFragment openTaskPage() throws Exception {
        ForumServer.start();
        // Signing in is done on its own thread, and waits until the account is ready before the
        // task screen is shown.
        signInOnOwnThread("10001");
        BbsFragmentActivity screen = showFragment(TaskFragment.class, null);
        // waitFor returns the found view: the NewSignPreference whose texts include "Sign in
        // today".
        View task = waitFor(() -> findView(screen.getWindow().getDecorView(),
                v -> v instanceof NewSignPreference && texts(v).contains("Sign in today")));
        tap(task);
        // openPlugin builds the host from the started intent and returns its fragment of the named
        // class.
        return openPlugin(shadowOf(screen).getNextStartedActivity(), "WebViewRootFragment");
    }

    /** A survey's row and a thread's link open their page: the WebView gets its URL and the page's title shows. */
    @Test
    public void aPageOpensFromTheSurveyTabAndFromAThreadsLinkWithItsTitle() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        signInOnOwnThread("10001"); // which loads the forum profile that a survey needs
        // Tab index 2 holds the surveys. The list has header rows, so the first survey sits at
        // getHeaderViewsCount().
        ListView surveys = openTab(main, 2, PublicSurveyFragment.class).getView().findViewById(R.id.list_view);
        int first = surveys.getHeaderViewsCount();
        waitFor(() -> surveys.getAdapter().getCount() > first);
        // The click passes a null view and id 0, and only the position picks the survey.
        surveys.performItemClick(null, first, 0);
        WebViewRootFragment survey = openPlugin(shadowOf(main).getNextStartedActivity(), "WebViewRootFragment");
        assertEquals("http://wan.forum.example/app/survey/id/1", shadowOf(browser(survey)).getLastLoadedUrl());
        assertEquals("survey 1", showTitle(survey));

        // Board name and author are passed empty, since only the tid is needed to load thread 103.
        UIHelper.viewThread(RuntimeEnvironment.getApplication(), "103", "", "", 0);
        ForumViewerActivity thread = Robolectric.buildActivity(ForumViewerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // the list is scrolled to the thread's link row, which is tapped
        ListView rows = thread.findViewById(R.id.list_view);
        // waitFor keeps polling while the lambda returns null and returns the index of the first
        // LINK row once one exists.
        int link = waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (ForumRowFactory.Type.LINK.equals(((ForumRowFactory.ForumRowWrap) rows.getAdapter().getItem(i)).type)) return i;
            }
            return null;
        });
        // Selecting the row makes the list lay it out as a child, so withText can find the link's
        // text among its views.
        rows.setSelection(link);
        tap(waitFor(() -> withText(rows, "The photo walk"), Duration.ofMillis(20)));
        WebViewRootFragment walk = openPlugin(shadowOf(thread).getNextStartedActivity(), "WebViewRootFragment");
        WebView web = browser(walk);
        assertEquals("http://forum.example/app/photowalk", shadowOf(web).getLastLoadedUrl());
        assertEquals("photowalk", showTitle(walk));

        // a page that fails to load shows the error cover with the engine's description
        assertEquals(View.GONE, walk.getView().findViewById(R.id.cover_container).getVisibility());
        // The four-argument onReceivedError is called. Its description string is what the cover
        // must show.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://forum.example/app/photowalk");
        assertEquals(View.VISIBLE, walk.getView().findViewById(R.id.cover_container).getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) walk.getView().findViewById(R.id.error_info)).getText().toString());
    }

    /**
     * The page's links, as the engine hands a tapped link to the client: a page of the site
     * stays in the page; a thread link opens the thread screen, a user link the user's page (plug-in
     * 200001), a #plugin link the plug-in it names, here the level page in plug-in 500001.
     */
    @Test
    public void aPagesLinksOpenTheThreadTheUserAndThePlugInTheyName() throws Exception {
        WebViewRootFragment page = openTaskPage();
        WebView web = browser(page);
        Activity host = page.getActivity();
        List<String> links = new ArrayList<>();
        // Hrefs are collected in page order, so the index-based checks below rely on the task page
        // listing its links in that order.
        Matcher a = Pattern.compile("<a href=\"(.*?)\">").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        while (a.find()) links.add(a.group(1));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Clears intents left from opening the task page, so each check below only sees what its
        // own link started.
        shadowOf(host).clearNextStartedActivities();

        // False means the WebView loads the link itself, and nothing may be started.
        assertFalse(client.shouldOverrideUrlLoading(web, links.get(0)));
        assertNull(shadowOf(host).getNextStartedActivity());

        // True means the app took the link and started a screen instead.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(1)));
        Intent thread = shadowOf(host).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("101", thread.getStringExtra("extra_tid"));

        assertTrue(client.shouldOverrideUrlLoading(web, links.get(2)));
        Intent user = shadowOf(host).getNextStartedActivity();
        assertEquals("200001", user.getStringExtra(PluginActivityRoot.EXTRA_PLUGIN_ID));
        // The author id travels inside the host's bundle extra under the key "AuthorId".
        assertEquals("10002", user.getBundleExtra(PluginActivityRoot.EXTRA_STRING_ARRAY).getString("AuthorId"));

        assertTrue(client.shouldOverrideUrlLoading(web, links.get(3)));
        // The #plugin link starts another host for plug-in 500001, whose fragment loads the level
        // page.
        WebViewRootFragment level = openPlugin(shadowOf(host).getNextStartedActivity(), "WebViewRootFragment");
        assertEquals("http://bbs.forum.example/app/level", shadowOf(browser(level)).getLastLoadedUrl());
    }

    /**
     * The page's menu: the page's own bridge call sets up the menu text, whose tap opens the
     * plug-in it names with the page's extras (the medal page in plug-in 500001); hide_menu hides it.
     */
    @Test
    public void thePagesMenuOpensThePlugInItNamesAndHides() throws Exception {
        WebViewRootFragment page = openTaskPage();
        WebView web = browser(page);
        // Captures the event and data of the first single-quoted webevent.trigger call in the
        // page's HTML, which is the page's own menu setup.
        Matcher call = Pattern.compile("webevent\\.trigger\\('(.*?)', '(.*?)'\\)").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        assertTrue(call.find());
        trigger(web, call.group(1), call.group(2));
        PluginActivityRoot host = (PluginActivityRoot) page.getActivity();
        // The menu text set by that call shows in the host's right title-bar view.
        assertEquals("medal", host.getRightTv().getText().toString());

        tap(host.getRightTv());
        Intent medal = shadowOf(host).getNextStartedActivity();
        assertEquals("500001", medal.getStringExtra(PluginActivityRoot.EXTRA_PLUGIN_ID));
        // The page's extras reach the started plug-in in its bundle, with the medal page under
        // root_url.
        assertEquals("http://bbs.forum.example/app/medal", medal.getBundleExtra(PluginActivityRoot.EXTRA_STRING_ARRAY).getString("root_url"));

        // hide_menu takes no data, so null is passed.
        trigger(web, "hide_menu", null);
        assertEquals(View.GONE, host.getRightTv().getVisibility());
    }

    /**
     * The bridge calls: sign (done on the server, the page's callback answered), signData,
     * view_thread, share (the share panel), the controller's back, refresh and close; WeChat pay
     * reaches no WeChat here and ends unpaid.
     */
    @Test
    public void thePagesBridgeCallsAreAnswered() throws Exception {
        // serverUser returns the live JSON the server answers from, so changes here are seen by
        // the server. The deep copy keeps the values from before the test.
        JsonObject user = serverUser("10001");
        JsonObject before = user.deepCopy();
        // signed_on is changed before the page opens, and the finally block restores it with the
        // other sign keys.
        user.addProperty("signed_on", "");
        try {
            WebViewRootFragment page = openTaskPage();
            WebView web = browser(page);
            ShadowWebView engine = shadowOf(web);
            Activity host = page.getActivity();
            String url = engine.getLastLoadedUrl();
            // Read after the page opens, so it is the total the sign call below must raise by one.
            int total = user.get("sign_total").getAsInt();

            // The sign result comes back as a javascript: URL loaded into the WebView that calls
            // the named callback. The test waits for that URL.
            trigger(web, "invoke", "{\"name\":\"sign\",\"callback\":\"onSigned\"}");
            waitFor(() -> engine.getLastLoadedUrl().startsWith("javascript:onSigned("));
            assertEquals(total + 1, user.get("sign_total").getAsInt());
            // The callback's first two arguments must be 'sign' and '1'.
            assertTrue(engine.getLastLoadedUrl(), engine.getLastLoadedUrl().startsWith("javascript:onSigned('sign','1',"));

            trigger(web, "invoke", "{\"name\":\"signData\",\"callback\":\"onSignData\"}");
            waitFor(() -> engine.getLastLoadedUrl().startsWith("javascript:onSignData("));
            // signData reports the new total: with sign_total 5 before signing, the callback
            // carries "tdays":6.
            assertTrue(engine.getLastLoadedUrl(), engine.getLastLoadedUrl().contains("\"tdays\":" + (total + 1)));

            // view_thread starts the thread screen from the host activity with the tid given as
            // text.
            trigger(web, "view_thread", "{\"text\":\"101\"}");
            assertEquals("101", shadowOf(host).getNextStartedActivity().getStringExtra("extra_tid"));

            trigger(web, "share", "{\"hd_mode\":\"normal\",\"callback\":\"onShared\",\"data\":{\"title\":\"Sign-in tasks\","
                    + "\"content\":\"Sign in every day\",\"url\":\"" + url + "\"}}");
            // The share call opens a dialog fragment tagged "share" in the page's fragment
            // manager.
            android.support.v4.app.DialogFragment panel = (android.support.v4.app.DialogFragment)
                    page.getFragmentManager().findFragmentByTag("share");
            GridView targets = panel.getDialog().findViewById(R.id.share_grid_view);
            // The third target in the grid is the Weibo entry. getChildAt(2) relies on the grid
            // having laid out its children.
            targets.performItemClick(targets.getChildAt(2), 2, 2);
            Intent weibo = shadowOf(host).getNextStartedActivity();
            assertEquals(ShareWeiBoActivity.class.getName(), weibo.getComponent().getClassName());
            assertEquals("Sign-in tasks", weibo.getStringExtra("title"));
            assertEquals(url, weibo.getStringExtra("url"));

            // The pay fields are passed as the bridge expects them. The outcome is read from the
            // SDK's log and the started-activity queue.
            trigger(web, "wx_pay", "{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"wx-prepay-1\",\"noncestr\":\"n\","
                    + "\"timestamp\":\"1\",\"wx_sign\":\"s\"}");
            // WeChat's SDK gets the pay request and refuses it (no WeChat here): nothing is paid
            assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
            // No activity is started, so no pay screen opens.
            assertNull(shadowOf(host).getNextStartedActivity());

            // the page's own link was followed in the page; back returns, refresh reloads, close ends the screen
            engine.pushEntryToHistory(url);
            // Two history entries are pushed, so back leaves the medal page and lands on the task
            // page's URL.
            engine.pushEntryToHistory("http://bbs.forum.example/app/medal");
            trigger(web, "controller", "back");
            assertEquals(url, web.getUrl());
            trigger(web, "controller", "refresh");
            // refresh must reload exactly once, which the shadow counts.
            assertEquals(1, engine.getReloadInvocations());
            trigger(web, "controller", "close");
            assertTrue(host.isFinishing());
        } finally {
            // Each sign key goes back to its old value, or is removed if it was absent, so keys
            // added by signing do not stay. The keys are restored on the same user object the
            // server holds, rather than swapping in the copy.
            for (String key : new String[]{"sign_total", "sign_days", "signed_on", "credits", "signed_dates"}) {
                if (before.has(key)) user.add(key, before.get(key)); else user.remove(key);
            }
        }
    }
}
