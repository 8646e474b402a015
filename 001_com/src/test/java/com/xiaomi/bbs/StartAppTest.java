/*
 * Walks the app's start the way a user does. It starts ForumServer, builds whatever activity the
 * manifest declares as launcher, accepts the agreement dialog, pages the first-run pager to its
 * end and taps continue. It then builds MainActivity from the intent the splash screen recorded
 * and taps every bottom tab. For each tab it checks the tab's title, the pager's index, the page's
 * fragment class and that the page is resumed and on screen. The screens must come in this order,
 * with idle() between steps so that posted and background work can land before the next assertion.
 */
package com.xiaomi.bbs;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.board.BoardFragment;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeTabFragment;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;
import com.xiaomi.bbs.fragment.GalleryFragment;
import com.xiaomi.bbs.fragment.PublicSurveyFragment;
import com.xiaomi.bbs.widget.tablayout.FragmentPagerItemAdapter;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app starts as Android starts it: BbsApp (the test application), then the launcher activity
 * that the manifest names for MAIN/LAUNCHER, through its agreement prompt and first-run pages to
 * MainActivity, whose five tabs each show their page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Index-aligned with the bottom tabs: entry i is the fragment class the pager must show after
     * tab i is tapped, and the array's length is also the expected number of tabs.
     */
    static final Class<?>[] TAB_PAGES = {HomeTabFragment.class, BoardFragment.class,
            PublicSurveyFragment.class, GalleryFragment.class, NewUserCenterFragment.class};

    /**
     * Keeps running the main looper's due tasks for about a second while background threads work,
     * and turns the InterruptedException into an unchecked one so callers need not declare it.
     */
    static void idle() {
        try {
            TestSupport.keepIdling(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Shown screens, in order; the start command prints and draws each. */
    protected void shown(String name, View screen) {
    }

    @Test
    public void startsFromLauncherToMainActivityWithItsFiveTabs() throws Exception {
        // Started before the first activity is built, so it is already running when the screens
        // below come up.
        ForumServer.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BbsApp);
        // Resolves the launcher through the package manager instead of naming it, so the test
        // follows whatever the manifest declares; the class is loaded by name and built with that
        // same intent, and setup() takes it through create, start, resume and visible.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The agreement prompt is a dialog the splash shows during or after its start, so the
        // looper must run before ShadowDialog can report it as the latest dialog.
        idle();

        // The agreement prompt: the user accepts it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        shown("SplashActivity-prompt", prompt.getWindow().getDecorView());
        tap(prompt.findViewById(R.id.tvRight));
        idle();

        // The first-run pages: the user pages to the last one and taps its continue view.
        ViewPager boot = splash.findViewById(R.id.boot_view_pager);
        // Jumps straight to the last page (index count - 1, e.g. 2 for three pages) rather than
        // swiping; the idle afterwards lets the page change settle before the screen is captured.
        boot.setCurrentItem(boot.getAdapter().getCount() - 1);
        idle();
        shown("SplashActivity-pages", splash.getWindow().getDecorView());
        View goOn = splash.findViewById(R.id.ivGoon);
        assertEquals(View.VISIBLE, goOn.getVisibility());
        tap(goOn);
        // Robolectric records the started activity instead of launching it, so the test reads the
        // recorded intent and builds MainActivity from it, keeping any extras the splash put in.
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();

        ViewGroup tabs = main.findViewById(R.id.main_bottom_tab);
        ViewPager pager = main.findViewById(R.id.tab_pager);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();
        // One child view of the bottom tab bar per page; a mismatch fails here before any tab is
        // tapped.
        assertEquals(TAB_PAGES.length, tabs.getChildCount());
        // Same order as TAB_PAGES, so titles[i] is the expected label of tab i.
        int[] titles = {R.string.main_title_home, R.string.main_title_board,
                R.string.main_title_public_survey, R.string.main_title_gallery, R.string.main_title_my};
        // Walking from the last tab down to the first makes every tap after the first select a
        // different index from the previous one, so each check follows a real page change.
        for (int i = TAB_PAGES.length - 1; i >= 0; i--) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.main_bottom_tab_text);
            assertEquals(main.getString(titles[i]), title.getText().toString());
            tap(tabs.getChildAt(i));
            idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = pages.getPage(i);
            assertSame(TAB_PAGES[i], page.getClass());
            // Being resumed with a shown view separates the selected page from neighbours that the
            // pager keeps alive off screen.
            assertTrue(page.isResumed() && page.getView().isShown());
            // The name joins the activity with the page's class, e.g.
            // MainActivity-HomeTabFragment, and the hook receives the whole window.
            shown("MainActivity-" + page.getClass().getSimpleName(), main.getWindow().getDecorView());
        }
    }
}
