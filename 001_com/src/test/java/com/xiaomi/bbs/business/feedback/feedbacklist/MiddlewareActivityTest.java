/*
 * Checks that MiddlewareActivity, started with a VIEW link, forwards it to CommonWebViewActivity
 * as the intent's data and finishes itself. route sets up the activity, asserts that it is
 * finishing and returns the intent it started. The test then checks that an https link is passed
 * on unchanged and that a link with another scheme comes out as http.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.xiaomi.bbs.qanda.webview.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MiddlewareActivityTest {

    private Intent route(String uri) {
        ActivityController<MiddlewareActivity> controller = Robolectric.buildActivity(MiddlewareActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        // Asserted inside route, so every case also checks that the middle activity closes itself
        // after forwarding.
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** An incoming link opens in the web page: https kept, any other scheme read as http. */
    @Test
    public void incomingLinkOpensInTheWebPage() {
        Intent https = route("https://www.forum.example/thread-1-1-1.html");
        assertEquals(CommonWebViewActivity.class.getName(), https.getComponent().getClassName());
        assertEquals("https://www.forum.example/thread-1-1-1.html", https.getDataString());

        assertEquals("http://www.forum.example/thread-2-1-1.html",
                route("bbs://www.forum.example/thread-2-1-1.html").getDataString());
    }
}
