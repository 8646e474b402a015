package com.xiaomi.bbs.business.setting.about;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import forumserver.ForumServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Searches the view tree depth-first for a TextView whose whole text equals the given string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Checking for an update asks the server, and the newer version's changes are shown. */
    @Test
    public void checkUpdateShowsTheNewerVersionsChanges() throws Exception {
        ForumServer.start();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        tap(about.findViewById(R.id.bpSettingsCheckUpdate));
        Dialog dialog = null;
        // The update check is answered off the main thread, so this polls for up to 10 seconds
        // until a dialog shows. If none shows by then, dialog is still null.
        for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; ) {
            // idleFor moves the paused main looper's clock forward so delayed posts run. The short
            // sleep gives the server thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }

        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "Faster thread lists"));
    }
}
