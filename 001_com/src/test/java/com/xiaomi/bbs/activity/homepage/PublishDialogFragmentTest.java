/*
 * Opens MainActivity against ForumServer and shows a fresh PublishDialogFragment before each tap.
 * Menu items are found by the title set as their view tag. While signed out, the essay item must
 * not start BbsFragmentActivity. After signing in, the same item starts BbsFragmentActivity naming
 * EssayPublishFragment, and the photography item starts GalleryUploadActivity. Started intents are
 * cleared at each phase boundary, so every check sees only what the latest tap started.
 */
package com.xiaomi.bbs.activity.homepage;

import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.GalleryUploadActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.fragment.EssayPublishFragment;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The publish menu's items open what they name; signed out, an item asks for sign-in first. */
@RunWith(RobolectricTestRunner.class)
public class PublishDialogFragmentTest {

    /**
     * Matches on the tag rather than the shown text, and returns null when no item carries the
     * title.
     */
    static View item(PublishDialogFragment menu, String title) {
        ViewGroup icons = menu.getView().findViewById(R.id.iconsContainer);
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (title.equals(icons.getChildAt(i).getTag())) return icons.getChildAt(i);
        }
        return null;
    }

    static PublishDialogFragment show(MainActivity main) {
        PublishDialogFragment menu = new PublishDialogFragment();
        menu.show(main.getSupportFragmentManager(), "publish");
        // Idling the main looper lets the dialog's fragment transaction commit, so getView is
        // non-null when item looks up the icons.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void publishMenuItemsOpenTheirScreensOnceSignedIn() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Drops activities started during setup, so the next read can only come from the tap.
        shadowOf(main).clearNextStartedActivities();

        // signed out: the essay item opens nothing but the sign-in
        tap(item(show(main), "微帖"));
        Intent next = shadowOf(main).getNextStartedActivity();
        // This passes whether nothing started or some other screen, such as sign-in, was started.
        // Only the essay editor is ruled out.
        assertEquals(false, next != null && new android.content.ComponentName(main, BbsFragmentActivity.class).equals(next.getComponent()));

        signInOnOwnThread("10001");
        // Cleared again so that anything started while signed out or during sign-in is not read as
        // the next tap's result.
        shadowOf(main).clearNextStartedActivities();

        // signed in (which loads the forum user), the tap opens the essay editor
        tap(item(show(main), "微帖"));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(BbsFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EssayPublishFragment.class.getName(), next.getStringExtra("fragment"));

        tap(item(show(main), "摄影作品"));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryUploadActivity.class.getName(), next.getComponent().getClassName());
        // The two taps started exactly the two screens checked, and nothing more.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
