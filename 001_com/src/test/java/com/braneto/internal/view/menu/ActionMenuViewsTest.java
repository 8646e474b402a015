/*
 * Checks that the action menu views show a fragment's options menu as a row of items plus an
 * overflow button, at phone and tablet widths, and that taps reach the fragment. MenuScreen adds
 * five titled items and records each selected title. open() attaches it to a new activity and
 * idles the main looper. menuView searches the view tree depth first for the menu view, and row
 * collects its text children in order.
 */
package com.braneto.internal.view.menu;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import braneto.preference.PreferenceFragment;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuViewsTest {
    /** A screen with five menu items; it records the items tapped. */
    public static class MenuScreen extends PreferenceFragment {
        /**
         * Titles in the order they were selected; the tests compare this list after each tap.
         */
        final List<String> tapped = new ArrayList<String>();

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Five items are more than the row holds, so the row shows three and the other two go
            // behind the overflow button.
            for (String title : new String[] {"Search", "Share", "Refresh", "Help", "About"}) {
                menu.add(title);
            }
            // Returning true lets the menu be displayed.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            tapped.add(item.getTitle().toString());
            // True marks the selection as handled.
            return true;
        }
    }

    private static MenuScreen open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuScreen screen = new MenuScreen();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Depth-first search that returns the first ActionMenuView met, or null when the tree holds
     * none.
     */
    private static ActionMenuView menuView(View view) {
        if (view instanceof ActionMenuView) {
            return (ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = menuView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles of the item row: three items, then the overflow button. */
    private static List<String> row(ActionMenuView menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only TextView children count as titles; any other child is skipped.
            if (menu.getChildAt(i) instanceof TextView) {
                titles.add(((TextView) menu.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void phoneShowsItemsAndOverflowAndTapsReachTheScreen() {
        MenuScreen screen = open();
        PhoneActionMenuView menu = (PhoneActionMenuView) menuView(screen.getView());
        // Three items fill the row and the fourth slot is the overflow button, titled More; Help
        // and About are in the overflow.
        assertEquals(List.of("Search", "Share", "Refresh", "More"), row(menu));

        // Child 1 is Share, so the tap must reach onOptionsItemSelected with that title.
        tap(menu.getChildAt(1));
        assertEquals(List.of("Share"), screen.tapped);

        // Child 3 is the More button, which opens the overflow.
        tap(menu.getChildAt(3));
        assertTrue(menu.isOverflowMenuShowing());
        // A second of looper time lets posted and delayed work run before the overflow panel is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The open overflow is the menu's last child, and its child 1 holds About, the fifth item.
        LinearLayout overflow = (LinearLayout) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("About", ((TextView) overflow.getChildAt(1)).getText().toString());
        tap(overflow.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The overflow pick is recorded after Share, and choosing an item closes the overflow.
        assertEquals(List.of("Share", "About"), screen.tapped);
        assertFalse(menu.isOverflowMenuShowing());
    }

    /**
     * The sw600dp qualifier makes Robolectric report a tablet-sized screen, so the menu view built
     * is the tablet kind.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsItemsAndTapsReachTheScreen() {
        MenuScreen screen = open();
        TabletActionMenuView menu = (TabletActionMenuView) menuView(screen.getView());
        assertEquals(List.of("Search", "Share", "Refresh", "More"), row(menu));
        // Child 2 is Refresh in the tablet row too, and tapping it reaches the screen.
        tap(menu.getChildAt(2));
        assertEquals(List.of("Refresh"), screen.tapped);
    }
}
