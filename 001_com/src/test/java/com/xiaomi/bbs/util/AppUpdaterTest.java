/*
 * Taps the About screen's update check against ForumServer and waits for the update dialog, whose
 * first change line must match the server's data. In the general case, tapping the update button
 * must queue a DownloadManager request for the server's apk url. That request is looked up under
 * the id saved in pref_download_id. The second test signs in as the first listed tester and
 * expects the update_sp description instead, then signs out in finally.
 */
package com.xiaomi.bbs.util;

import static com.xiaomi.bbs.TestSupport.findView;
import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.business.setting.about.AboutActivity;

import forumserver.ForumServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update check from the About screen asks the server for the newest version and offers its download. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * Returns the first Button under v whose text equals text, found through TestSupport.findView.
     */
    private static Button button(View v, CharSequence text) {
        return (Button) findView(v, b -> b instanceof Button && text.equals(((Button) b).getText().toString()));
    }

    @Test
    public void newerVersionIsOfferedAndItsDownloadQueued() throws Exception {
        ForumServer server = ForumServer.start();
        // /bbsapp/setting/version answers the feedback data's update
        JsonObject update = server.data.getAsJsonObject("feedback").getAsJsonObject("update");
        String apk = update.get("apkurl").getAsString();
        String firstDesc = update.getAsJsonArray("updateDesc").get(0).getAsString();
        // Mounted external storage and the write permission are set up before the screen opens,
        // ahead of the download step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        tap(about.findViewById(R.id.bpSettingsCheckUpdate));
        Dialog dialog = null;
        // Checks up to 100 times for a dialog. Each round sleeps 50 ms for the server's reply and
        // advances the main looper by 100 ms to run delayed posts.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no update dialog", dialog);
        assertEquals(firstDesc, ((TextView) dialog.findViewById(R.id.update_log_desc)).getText().toString());

        tap(button(dialog.getWindow().getDecorView(), about.getString(R.string.immediately_update)));
        DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id saved under pref_download_id, default -1, selects the queued request, whose URI
        // must be the server's apk url.
        assertEquals(apk, shadowOf(shadowOf(dm).getRequest(
                Utils.Preference.getLongPref(about, "pref_download_id", -1))).getUri().toString());
    }

    /** Signed in as one of its testers, the user's own newer version (setting/version_sp) is offered over the general one. */
    @Test
    public void aTestersOwnNewerVersionIsOffered() throws Exception {
        JsonObject update = ForumServer.start().data.getAsJsonObject("update_sp");
        // The first entry of update_sp's testers list is used as the signed-in user.
        TestSupport.signIn(update.getAsJsonArray("testers").get(0).getAsString());
        try {
            Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            TestSupport.tap(about.findViewById(R.id.bpSettingsCheckUpdate));
            Dialog dialog = TestSupport.waitFor(ShadowDialog::getLatestDialog, Duration.ofMillis(100));
            assertEquals(update.getAsJsonArray("updateDesc").get(0).getAsString(),
                    ((TextView) dialog.findViewById(R.id.update_log_desc)).getText().toString());
        } finally {
            // Signing out in finally keeps the tester's session from reaching later tests.
            TestSupport.signOut();
        }
    }
}
