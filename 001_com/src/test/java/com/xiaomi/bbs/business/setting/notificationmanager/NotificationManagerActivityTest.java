/*
 * Checks NotificationManagerActivity's switches and its layout. Each switch row is a view group
 * whose second child is a CheckBox, and tapping the row toggles it. A fresh activity built
 * afterwards must read back the saved state. The second test takes the status bar height from the
 * tint manager and checks, in window coordinates, that the title bar's title is drawn below it.
 */
package com.xiaomi.bbs.business.setting.notificationmanager;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.xiaomi.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerActivityTest {

    /**
     * The row keeps its CheckBox at child index 1, so a change to the row's layout makes this cast
     * fail.
     */
    private static CheckBox check(NotificationManagerActivity screen, int id) {
        return (CheckBox) ((ViewGroup) screen.findViewById(id)).getChildAt(1);
    }

    /** A switch turned off stays off when the screen is opened again; the others keep theirs. */
    @Test
    public void eachSwitchIsKept() {
        NotificationManagerActivity screen = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        assertTrue(check(screen, R.id.bpNewFans).isChecked());
        // The row is tapped, not the CheckBox, so the row's click handler must toggle and store
        // the value.
        tap(screen.findViewById(R.id.bpNewFans));

        // A second activity stands in for reopening the screen, and only stored state can carry
        // the change over.
        NotificationManagerActivity again = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        assertFalse(check(again, R.id.bpNewFans).isChecked());
        // bpNewLike was never tapped, so it keeps its default of on.
        assertTrue(check(again, R.id.bpNewLike).isChecked());
    }

    /** The window is translucent under the status bar's tint: the title bar's title lies wholly below the tint. */
    @Test
    public void titleLiesBelowTheStatusBarTint() {
        NotificationManagerActivity screen = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        int tint = screen.tintManager.getConfig().getStatusBarHeight();
        assertTrue(screen.tintManager.isStatusBarTintEnabled() && tint > 0);
        View title = screen.findViewById(R.id.title_bar_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue(title.isShown() && title.getHeight() > 0);
        // The title's window y must be at least the tint height; with a 24 pixel tint, for
        // example, the title must start at y 24 or lower on screen.
        assertTrue("title at y " + at[1] + ", tint to y " + tint, at[1] >= tint);
    }
}
