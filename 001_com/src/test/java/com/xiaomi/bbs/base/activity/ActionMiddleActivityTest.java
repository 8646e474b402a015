/*
 * Checks that the app's links reach the screens they name. Each link is sent as a browsable VIEW
 * intent, and the package manager must resolve it to ActionMiddleActivity, which starts the named
 * screen and then finishes. The view helper checks that resolution, builds the router with the
 * same intent and drains the main looper, so the routing has run before the test reads the next
 * started activity. The test starts the local forum server, turns off the agreement prompt and
 * signs in before viewing links. The After hook signs out so no session is left for the next test.
 */
package com.xiaomi.bbs.base.activity;

import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.usercenter.FavoriteListFragment;
import com.xiaomi.bbs.qanda.qandalist.QAndAActivity;
import com.xiaomi.bbs.util.AgreementUtil;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's links (bbs.vendor.example/open/app/...), viewed from outside, reach the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class ActionMiddleActivityTest {

    /**
     * Runs after each test so a signed-in user does not carry over into the next test.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** Views the link as the system does: the activity that resolves it, started with it. */
    private static Activity view(String link) {
        // The browsable category makes resolution match only activities that accept links from
        // outside, as a browser would send them.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Fails early if the manifest's filters send the link anywhere but the router.
        assertEquals(ActionMiddleActivity.class.getName(), target.activityInfo.name);
        Activity router = Robolectric.buildActivity(ActionMiddleActivity.class, intent).setup().get();
        // Idling runs the tasks posted to the main thread, so getNextStartedActivity sees the
        // screen the router started.
        shadowOf(Looper.getMainLooper()).idle();
        return router;
    }

    @Test
    public void linksOpenTheirScreensAndTheRouterCloses() throws Exception {
        ForumServer.start();
        AgreementUtil.setCtaPrompt(false); // the agreement was accepted at the first start
        // The second link lies under needLogin, so a user is signed in before any link is viewed.
        signInOnOwnThread("10001");

        Activity router = view("http://bbs.vendor.example/open/app/qAndAList");
        assertEquals(QAndAActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());

        // This link uses https where the first used http, so both schemes are checked to reach the
        // router.
        router = view("https://bbs.vendor.example/open/app/needLogin/myFavorites");
        Intent favourites = shadowOf(router).getNextStartedActivity();
        assertEquals(BbsFragmentActivity.class.getName(), favourites.getComponent().getClassName());
        // The favourites screen is a fragment hosted in a generic activity, and the fragment's
        // class name travels in the "fragment" extra.
        assertEquals(FavoriteListFragment.class.getName(), favourites.getStringExtra("fragment"));
        assertTrue(router.isFinishing());
    }
}
