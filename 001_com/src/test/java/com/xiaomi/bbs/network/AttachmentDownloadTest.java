/*
 * Checks AttachNotifyDownloadManager.download against Robolectric's DownloadManager shadow. After
 * each download, the request id is read back from the "pref_attach_download_id" preference and
 * used to look up the queued request. One test sends a completion broadcast for an id that was not
 * queued and then one for the queued id, and expects the toast only after the second. The other
 * signs in and compares the request headers for a forum host with those for an outside host.
 */
package com.xiaomi.bbs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A thread's attachment is queued on the system's downloads, and its completion is told to the user. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest {

    /**
     * Signing out after each test keeps the second test's session from reaching later tests.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void attachmentIsQueuedAndOnlyItsCompletionIsToasted() {
        // External storage is marked mounted before any download is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The web activity supplies the context for the download, the system service and the
        // broadcasts.
        Activity activity = Robolectric.buildActivity(BbsWebActivity.class,
                new Intent().putExtra("com.xiaomi.bbs.extra_bbs_url", "http://bbs.xiaomi.cn/")).setup().get();
        String url = "http://attach.forum.example/b2c-bbs/cn/attachment/manual.pdf";

        AttachNotifyDownloadManager.getInstance().download(activity, url, "manual.pdf");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a stored id the default -1 comes back, and the request lookup below finds
        // nothing for it.
        long id = com.xiaomi.bbs.util.Utils.Preference.getLongPref(activity, "pref_attach_download_id", -1);
        // The first shadowOf gives the queued Request for the id; the second exposes that
        // request's URI.
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

        // Resetting first means only toasts caused by the broadcasts below are counted.
        ShadowToast.reset();
        // id + 1 is an id that was never queued, for example 2 when the attachment got 1, so no
        // completion toast may follow.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Idling the main looper delivers the broadcast to its receivers before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("附件下载成功！"));

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("附件下载成功！"));
    }

    /** A signed-in user's session cookie goes with an attachment of the forum's own hosts, and with no other host's. */
    @Test
    public void theSessionCookieGoesOnlyToTheForumsOwnHosts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.signIn("10001");
        Activity activity = Robolectric.buildActivity(BbsWebActivity.class,
                new Intent().putExtra("com.xiaomi.bbs.extra_bbs_url", "http://bbs.xiaomi.cn/")).setup().get();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        AttachNotifyDownloadManager.getInstance().download(activity, "http://attach.forum.example/b2c-bbs/cn/attachment/manual.pdf", "manual.pdf");
        long own = com.xiaomi.bbs.util.Utils.Preference.getLongPref(activity, "pref_attach_download_id", -1);
        assertEquals("Cookie", shadowOf(shadowOf(dm).getRequest(own)).getRequestHeaders().get(0).first);

        // This second download overwrites the stored id, so other names the outside host's
        // request.
        AttachNotifyDownloadManager.getInstance().download(activity, "http://files.example.net/manual.pdf", "manual.pdf");
        long other = com.xiaomi.bbs.util.Utils.Preference.getLongPref(activity, "pref_attach_download_id", -1);
        assertTrue(shadowOf(shadowOf(dm).getRequest(other)).getRequestHeaders().isEmpty());
    }
}
