/*
 * Robolectric tests that drive the web bridge's transfer call from a plug-in page. Each test gets
 * a WebViewRootFragment and fires transfer on its browser view with a JSON argument: field a is an
 * intent URI naming PhotoViewerActivity, and field b carries its extras. The test then reads the
 * intent the page's activity started, if there is one.
 */
package com.xiaomi.bbs.webview.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.webview.ui.WebViewRootFragment;
import com.xiaomi.bbs.webview.ui.WebViewRootFragmentTest;

import java.util.Arrays;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Transfer: a page in plug-in 500001 (the task centre's task page) asks the JS bridge's
 * transfer executor to open a screen, here the picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferExecutorTest {

    /**
     * Signs out after each test so that no account state carries into the next test.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void pagesTransferCallOpensTheScreenItNames() throws Exception {
        WebViewRootFragment page = WebViewRootFragmentTest.openTaskPage();

        // the pictures' size suffix is dropped
        WebViewRootFragmentTest.trigger(page.getView().findViewById(R.id.browser), "transfer",
                "{\"a\":\"intent:#Intent;component=com.xiaomi.bbs/.activity.PhotoViewerActivity;end\","
                + "\"b\":{\"ext_data_list\":[\"http://cdn.forum.example/b2c-bbs/cn/attachment/welcome!200x200.jpg\","
                + "\"http://cdn.forum.example/b2c-bbs/cn/attachment/sunset.jpg\"],\"ext_cur_index\":1,\"ext_subject\":\"Album\"}}");

        // The expected list is the input with the first picture's !200x200 suffix dropped; the
        // second picture has no suffix and comes through unchanged.
        Intent open = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("http://cdn.forum.example/b2c-bbs/cn/attachment/welcome.jpg",
                "http://cdn.forum.example/b2c-bbs/cn/attachment/sunset.jpg"), open.getStringArrayListExtra("ext_data_list"));
        // Building the viewer from the intent checks that the extras are read: ext_cur_index 1 of
        // two pictures shows as 2/2, counting from one.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, open).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.photo_viewer_index)).getText().toString());
    }

    /** A thread's link to another site opens it in plug-in 500001, where its page's transfer call opens nothing. */
    @Test
    public void anOutsideSitesPageOpensNoScreen() throws Exception {
        ForumServer.start();
        // onUrlClick starts the plug-in host on the application; openPlugin builds it from that
        // intent and returns its WebViewRootFragment.
        ForumViewerActivity.onUrlClick(RuntimeEnvironment.getApplication(), "https://news.example.org/phones");
        WebViewRootFragment page = TestSupport.openPlugin(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "WebViewRootFragment");

        WebViewRootFragmentTest.trigger(page.getView().findViewById(R.id.browser), "transfer",
                "{\"a\":\"intent:#Intent;component=com.xiaomi.bbs/.activity.PhotoViewerActivity;end\","
                + "\"b\":{\"ext_data_list\":[\"https://news.example.org/phone.jpg\"],\"ext_cur_index\":0}}");
        // The argument has the same shape as in the first test, but from the outside page nothing
        // is started, so the next started activity is null.
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }
}
