/*
 * A forum thread URL is followed from a VIEW intent through MiddlewareActivity's routing into
 * CommonWebViewActivity. The test then checks the URL the WebView was asked to load and the two
 * link actions of the title bar's popup menu. Robolectric's shadows record the last loaded URL,
 * the latest popup menu and the started intents. The menu is driven by calling its click listener
 * directly with items looked up by id.
 */
package com.xiaomi.bbs.qanda.webview;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.business.feedback.feedbacklist.MiddlewareActivity;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A Q&A link routed by MiddlewareActivity opens in CommonWebViewActivity, which loads it
 * for the signed-in user;
 * its action menu copies the page's link and opens it in a browser.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    /**
     * Clears both sign-in states after every test, so the account signed in here does not leak
     * into the next test.
     */
    @After
    public void signOut() {
        com.xiaomi.bbs.xmsf.account.LoginManager.getInstance().logout();
        com.xiaomi.passport.accountmanager.MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    @Test
    public void theQAndAPageLoadsAndItsMenuCopiesAndOpensTheLink() throws Exception {
        ForumServer.start();
        MemberCenterFragmentTest.signIn("10001"); // the forum's own pages load with the account's cookies
        String url = "https://www.forum.example/thread-7001-1-1.html";
        // MiddlewareActivity routes the URL while it is being set up, so its started intent can be
        // read right after.
        MiddlewareActivity middleware = Robolectric.buildActivity(MiddlewareActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        Intent open = shadowOf(middleware).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), open.getComponent().getClassName());

        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, open).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        // Up to 100 passes of 50 ms (about 5 s), idling the main looper each time, until the
        // WebView has been asked to load anything.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The URL that came in is loaded exactly as given, with nothing added by the routing.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the title bar's menu button shows the action menu; "copy link" copies the page's link
        tap(page.findViewById(R.id.llRightContainer));
        // Returns the last PopupMenu shown, which is the one the tap just opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, menu.getMenu().size());
        // The listener is invoked directly with the item found by id, so the test does not depend
        // on where the item sits in the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.copy_url));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back from the first item of the clipboard's primary clip.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "open in browser" hands the link to the phone's browser
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.open_browser));
        // The browser intent is started from the page activity, so it is read from that activity's
        // queue.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree holds
     * none.
     */
    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
