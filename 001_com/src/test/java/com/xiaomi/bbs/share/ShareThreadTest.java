/*
 * Sharing a thread is driven end to end. Share targets are registered with Robolectric's package
 * manager so the share dialog lists them. Thread 101 is opened the way lists open it, and the
 * dialog entry is found by its visible text and tapped. The Weibo case builds ShareWeiBoActivity
 * from the resulting intent and reads the request from WeiboShareSDK's recorded list. The WeChat
 * case reads the intent the WeChat SDK starts. Both prove the thread's picture, attachment 201,
 * was fetched from the server by its downloads counter rising by one.
 */
package com.xiaomi.bbs.share;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.share.shareplatforms.ShareWeiBoActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a thread from its screen through Weibo (the old Weibo SDK's stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ShareThreadTest {

    /** An app on the phone whose activity takes a shared item of the given type. */
    private static void install(String pkg, String activity, String type) throws Exception {
        // The filter matches what a share target declares: ACTION_SEND, the DEFAULT category that
        // implicit intents need in order to resolve, and the given MIME type.
        ComponentName component = new ComponentName(pkg, activity);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType(type);
        // The component is registered first because the intent filter is attached to an existing
        // activity entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, send);
    }

    /**
     * Returns the server's live JSON object for attachment 201, so its downloads count reflects
     * later fetches. Returns null if no attachment has that aid.
     */
    private static JsonObject picture() {
        for (com.google.gson.JsonElement e : ForumServer.start().data.getAsJsonArray("attachments")) {
            if (e.getAsJsonObject().get("aid").getAsString().equals("201")) return e.getAsJsonObject();
        }
        return null;
    }

    /** Opens thread 101 as the lists do, taps its "more" button and then the share entry with this label. */
    private static ForumViewerActivity shareThroughEntry(String label) throws Exception {
        // viewThread starts the viewer from the application context, so the intent is read from
        // the application's queue.
        UIHelper.viewThread(RuntimeEnvironment.getApplication(), "101", "Phone news", "10002", 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ForumViewerActivity thread = Robolectric.buildActivity(ForumViewerActivity.class, intent).setup().get();
        // Waits until the list holds more than two rows, so the thread has loaded before the share
        // dialog is opened.
        waitFor(() -> ((android.widget.ListView) thread.findViewById(R.id.list_view)).getCount() > 2);

        tap(thread.findViewById(R.id.title_bar_send_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Share entries are labelled with the target's name as the package manager reports it.
        View entry = withText(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, entry);
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        tap(entry);
        return thread;
    }

    /**
     * The thread's "more" button opens the share dialog; its Weibo entry sends the thread's title
     * and link with its picture (fetched from the server) to Weibo, and Weibo's answer is told.
     */
    @Test
    public void threadIsSharedToWeiboAndItsAnswerShown() throws Exception {
        JsonObject attachment = picture();
        int downloads = attachment.get("downloads").getAsInt();
        // sentRequests() keeps growing across tests. The size before sharing is the index of this
        // test's own request.
        int sent = WeiboShareSDK.sentRequests().size();
        install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", "text/plain");
        // the entry is labelled with the Weibo app's name
        ForumViewerActivity thread = shareThroughEntry("com.sina.weibo");

        Intent share = shadowOf(thread).getNextStartedActivity();
        // The controller is kept so that Weibo's reply can be delivered later through newIntent.
        ActivityController<ShareWeiBoActivity> weiboScreen = Robolectric.buildActivity(ShareWeiBoActivity.class, share).setup();
        waitFor(() -> WeiboShareSDK.sentRequests().size() > sent);

        SendMultiMessageToWeiboRequest request = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests().get(sent);
        // The full text is the failure message. It must end with the thread's link, after the
        // title.
        assertTrue(request.multiMessage.textObject.text, request.multiMessage.textObject.text.endsWith("http://forum.example/t-101"));
        assertNotNull(request.multiMessage.imageObject);
        // One more download on attachment 201 shows the picture was fetched from the server for
        // the share.
        assertEquals(downloads + 1, attachment.get("downloads").getAsInt());

        // An error code of 0 is Weibo's success answer. The screen must show the exact toast text
        // and finish itself.
        weiboScreen.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0));
        assertTrue(ShadowToast.showedToast("分享成功啦"));
        assertTrue(weiboScreen.get().isFinishing());
    }

    /**
     * The WeChat entry (WeChat's share screen on the phone) sends the thread's link and title, with
     * its picture (fetched from the server) as the thumbnail, through the WeChat SDK to WeChat.
     */
    @Test
    public void threadIsSentToWechat() throws Exception {
        JsonObject attachment = picture();
        int downloads = attachment.get("downloads").getAsInt();
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "image/*");

        // This entry is labelled with the activity's class name, not the package name.
        shareThroughEntry("com.tencent.mm.ui.tools.ShareImgUI");
        Intent toWechat = null;
        // The WeChat intent is started from the application context, once the share work has run.
        // The application's queue is therefore polled for up to 15 s, idling the main looper each
        // pass.
        for (long end = System.currentTimeMillis() + 15000; toWechat == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The link and title travel as extras under the WeChat SDK's own keys.
        assertEquals("http://forum.example/t-101", toWechat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Welcome to the forum", toWechat.getStringExtra("_wxobject_title"));
        assertEquals(downloads + 1, attachment.get("downloads").getAsInt());
    }
}
