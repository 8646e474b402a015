/*
 * Robolectric tests of the update check on the About screen, run against the fake ForumServer.
 * find walks a view tree for a TextView with exactly the given text. nextDialog idles the main
 * looper until a dialog other than a given one is the latest. Each test taps the check button,
 * waits for the update dialog and looks for the newer version's change text. The second test also
 * recreates the activity while the storage permission request is pending, and answers that request
 * on the new instance.
 */
package com.xiaomi.bbs.business.setting.about;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Searches depth-first, visiting children in index order, and returns the first TextView whose
     * whole text equals text, or null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** Waits for a dialog other than before to be the latest one. */
    private static Dialog nextDialog(Dialog before) throws InterruptedException {
        Dialog dialog = null;
        // Loops until a dialog exists and differs from before, or until 10 seconds pass. On
        // timeout it returns whatever dialog is latest, which may be null or before itself, so
        // callers assert on the result.
        for (long end = System.currentTimeMillis() + 10000; (dialog == null || dialog == before) && System.currentTimeMillis() < end; ) {
            // idleFor advances Robolectric's clock by 200 ms so delayed main-thread work runs, and
            // the short real sleep gives background threads time to reach the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        return dialog;
    }

    /** Checking for an update asks the server, and the newer version's changes are shown. */
    @Test
    public void checkUpdateShowsTheNewerVersionsChanges() throws Exception {
        ForumServer.start();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        tap(about.findViewById(R.id.bpSettingsCheckUpdate));
        // Passing null as before accepts any dialog.
        Dialog dialog = nextDialog(null);

        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "Faster thread lists"));
    }

    /** The screen turns while the update asks for storage; granting it then checks again. */
    @Test
    public void storageGrantedAfterATurnChecksTheUpdateAgain() throws Exception {
        ForumServer.start();
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        tap(about.findViewById(R.id.bpSettingsCheckUpdate));
        Dialog dialog = nextDialog(null);
        View update = find(dialog.getWindow().getDecorView(), about.getString(R.string.immediately_update));
        assertNotNull(update);
        tap(update);
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        // The update's storage request uses request code 4, and the same code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(4, asked.requestCode);

        // recreate destroys the activity and builds a new one, as a screen turn does, so the
        // permission answer reaches only the new instance.
        AboutActivity turned = controller.recreate().get();
        // The grant is recorded first, so any permission check made while handling the result sees
        // it as granted.
        shadowOf(turned.getApplication()).grantPermissions(asked.requestedPermissions);
        turned.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Passing the first dialog makes the wait skip it and return only a dialog shown by the
        // new check.
        Dialog again = nextDialog(dialog);

        assertTrue(again != dialog && again.isShowing());
        assertTrue(shows(again.getWindow().getDecorView(), "Faster thread lists"));
    }
}
