/*
 * finish() runs the update download path under Robolectric. It mounts a temporary external storage
 * and lets AppUpdater queue the APK download. It then reads back the download id AppUpdater stored
 * in preferences, sets the shadow request's final status, and broadcasts ACTION_DOWNLOAD_COMPLETE
 * for that id. The two tests then check what the completion handling did. A successful download
 * starts an installer VIEW intent through the app's FileProvider; a failed one starts nothing and
 * posts a notification.
 */
package com.xiaomi.bbs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.xiaomi.bbs.R;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** When the system reports the update's download finished, the installer is opened with it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {

    /** Queues the update as the update dialog does, then the system finishes it with this status. */
    private static Application finish(int status) throws Exception {
        // Storage is marked mounted before download() runs, so the updater finds external storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one storage root, as on a phone: Downloads lies under it
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Application app = RuntimeEnvironment.getApplication();
        new AppUpdater(app).download("https://cdn.forum.example/b2c-bbs/cn/attachment/forum-3.6.0.apk");
        // Reads the id that AppUpdater saved under "pref_download_id". It falls back to -1 if
        // nothing was saved.
        long id = Utils.Preference.getLongPref(app, "pref_download_id", -1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The status is set on the request's own shadow before the broadcast, so the completion
        // handler sees it when it queries the download.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Delivers the queued ACTION_DOWNLOAD_COMPLETE broadcast so its handler runs before
        // finish() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void finishedUpdateOpensTheInstaller() throws Exception {
        Application app = finish(DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent carries the APK MIME type together with a content URI from the
        // app's FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xiaomi.bbs.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath(), install.getData().getPath().endsWith(".apk"));
    }

    /** A failed download opens nothing; a notification says so. */
    @Test
    public void failedUpdateIsNotified() throws Exception {
        Application app = finish(DownloadManager.STATUS_FAILED);
        // Null means the failure path started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by R.string.download_failed_id used as its notification
        // id, and its title must be the failure title string.
        assertEquals(app.getString(R.string.download_failed_title),
                shadowOf(shadowOf(nm).getNotification(R.string.download_failed_id)).getContentTitle().toString());
    }
}
