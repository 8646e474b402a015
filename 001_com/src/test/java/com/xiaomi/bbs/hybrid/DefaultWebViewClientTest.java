package com.xiaomi.bbs.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the app's web view client (thread tables, home and CMS web items): which links it
 * takes over and where it sends them, and which it leaves to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultWebViewClientTest {

    @Test
    public void forumLinksOpenTheirScreensAndOnlyTheVendorsHostsMayStartAnIntent() {
        BbsWebActivity activity = Robolectric.buildActivity(BbsWebActivity.class,
                new Intent().putExtra("com.xiaomi.bbs.extra_bbs_url", "http://bbs.xiaomi.cn/")).setup().get();
        // The client starts its activities on the given activity, so they show among that
        // activity's started intents.
        DefaultWebViewClient client = new DefaultWebViewClient(activity);
        WebView view = new WebView(activity);

        // a thread link opens the thread screen
        assertTrue(client.shouldOverrideUrlLoading(view, "http://bbs.xiaomi.cn/t-101"));
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumViewerActivity.class.getName(), thread.getComponent().getClassName());

        // an intent link from one of the vendor's hosts is started, limited to browsable activities
        assertTrue(client.shouldOverrideUrlLoading(view,
                "intent://bbs.xiaomi.cn/open#Intent;scheme=http;component=com.other/.Secret;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // from any other host it is refused, and so is one with no host
        assertFalse(client.shouldOverrideUrlLoading(view, "intent://evil.example/x#Intent;scheme=http;end"));
        assertFalse(client.shouldOverrideUrlLoading(view, "intent:#Intent;scheme=http;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // any other page stays in the web view
        assertFalse(client.shouldOverrideUrlLoading(view, "http://www.forum.example/app/medal"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
