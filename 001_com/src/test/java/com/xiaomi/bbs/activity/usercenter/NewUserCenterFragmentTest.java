/*
 * Drives the main screen's my tab through sign-in under Robolectric. The test finds the tab
 * fragment and lays out its list at a fixed size so it can read the visible texts. It signs the
 * account in, then waits until the name and the follower and favourite counts match the server's
 * user record. Last, it checks that the nav bar's more icon sits below the status-bar tint and
 * opens a menu that offers profile editing. UserPageTest and UserRulesTest reuse texts and
 * forumUser.
 */
package com.xiaomi.bbs.activity.usercenter;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The my tab of the main screen, signed in and signed out, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewUserCenterFragmentTest {

    /**
     * Runs after each test so that an account signed in here does not carry over into the next
     * test.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Returns the first NewUserCenterFragment among the activity's fragments, or null when none is
     * attached.
     */
    static NewUserCenterFragment myTab(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewUserCenterFragment) return (NewUserCenterFragment) f;
        }
        return null;
    }

    /**
     * Collects text depth-first, in child order. Only each TextView's own visibility flag is
     * checked, so a visible TextView inside a gone or invisible parent is still collected.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * The RecyclerView only creates its rows during layout, so it is measured and laid out at 1080
     * by 4000 first. Rows past that height are not read.
     */
    static List<String> shown(NewUserCenterFragment tab) {
        RecyclerView list = tab.getView().findViewById(com.xiaomi.bbs.R.id.mRecycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    /**
     * Signed out, the tab shows the sign-in cell; its button asks the account system, and once the
     * account is signed in there the tab shows the user's name and counts from the server.
     */
    @Test
    public void myTabAsksForSignInThenShowsTheUsersInfoAndCounts() throws Exception {
        ForumServer server = ForumServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewUserCenterFragment tab = myTab(activity);
        // Laying out the list here creates the sign-in cell, so the next findViewById can find the
        // button.
        shown(tab);
        View loginButton = tab.getView().findViewById(com.xiaomi.bbs.R.id.loginBtn);
        assertNotNull("sign-in cell", loginButton);

        // The account is signed in before the tap, so the button's request finds a signed-in
        // account.
        signInAccount("10001");
        tap(loginButton);

        // The expected counts are the sizes of the server record's arrays, as strings, compared
        // with the text shown after each title.
        String fans = String.valueOf(forumUser(server, "10001").getAsJsonArray("fans").size());
        String favs = String.valueOf(forumUser(server, "10001").getAsJsonArray("favorites").size());
        assertTrue(waitFor(() -> LoginManager.getInstance().hasLogin()));
        assertTrue(String.valueOf(shown(tab)),
                waitFor(() -> shown(tab).contains("Tester") && after(shown(tab), "Followers").equals(fans)
                        && after(shown(tab), "Favourites").equals(favs)));

        // The nav bar's more icon lies wholly below the status bar's tint, and opens the menu.
        View more = tab.getView().findViewById(com.xiaomi.bbs.R.id.tabIconMore);
        int[] at = new int[2];
        more.getLocationInWindow(at);
        // The check tint > 0 keeps the position test from passing trivially when there is no tint
        // at all.
        int tint = activity.tintManager.getConfig().getStatusBarHeight();
        assertTrue("more icon at y " + at[1] + ", tint to y " + tint, tint > 0 && more.getHeight() > 0 && at[1] >= tint);
        tap(more);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()
                && texts(menu).contains(activity.getString(com.xiaomi.bbs.R.string.edit_profile)));
    }

    /** The text shown after a dashboard cell's title: its count. */
    static String after(List<String> texts, String title) {
        // A missing title, or a title that is the last text, yields an empty string, so the
        // comparison in waitFor fails instead of throwing. For example, Followers then 3 gives
        // "3", and Followers alone gives "".
        int i = texts.indexOf(title);
        return i < 0 || i + 1 >= texts.size() ? "" : texts.get(i + 1);
    }

    /**
     * Looks up the record whose uid matches in the server data's users array.
     */
    public static com.google.gson.JsonObject forumUser(ForumServer server, String uid) {
        return TestSupport.record(server.data.getAsJsonArray("users"), "uid", uid);
    }
}
