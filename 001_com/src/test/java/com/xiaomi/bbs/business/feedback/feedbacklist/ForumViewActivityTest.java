/*
 * Robolectric tests of the feedback list screen for forum 621, run against the fake ForumServer.
 * The first test waits for the server's threads and checks that the pinned thread appears only in
 * the sticky list. It then narrows the list through the title's DropMenu, and further through
 * ForumFilterActivity, whose result is handed back by hand. titles reads the shown thread titles
 * out of a list's adapter for these checks. The second test taps compose twice while signed out
 * and, after signing in, counts how many times FeedbackDetailActivity was started.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.business.feedback.detail.FeedbackDetailActivity;
import com.xiaomi.bbs.business.feedback.detail.ForumRecommendInfo;
import com.xiaomi.bbs.business.feedback.filter.ForumFilterActivity;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The feedback list of forum 621 (as ForumViewActivity.startActivity opens it) shows the
 * server's pinned and other threads; the drop menu's module narrows them, and so does a filter
 * chosen in ForumFilterActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumViewActivityTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Reads titles from the adapter rather than from child views, so rows that aren't laid out
     * still count. Items that aren't ForumRecommendInfo, or have no title, are skipped, and a list
     * with no adapter yet gives an empty list.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ForumRecommendInfo && ((ForumRecommendInfo) item).getTitle() != null) {
                out.add(((ForumRecommendInfo) item).getTitle());
            }
        }
        return out;
    }

    @Test
    public void sectionShowsTheServersThreadsAndTheMenuAndFilterNarrowThem() throws Exception {
        ForumServer.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForumViewActivity.class).putExtra("fid", "621");
        ForumViewActivity activity = Robolectric.buildActivity(ForumViewActivity.class, open).setup().get();
        // The pull-to-refresh wrapper holds the real ListView, which is where the adapter that
        // titles reads lives.
        ListView threads = ((PullToRefreshListView) activity.findViewById(R.id.forum_list)).getRefreshableView();
        ListView sticky = activity.findViewById(R.id.forum_sticky);
        // The first load is asynchronous, so the test waits for one known title to show that the
        // page has arrived before checking the rest.
        waitFor(() -> titles(threads).contains("Camera app freezes"));
        assertTrue(titles(threads).containsAll(List.of("Bluetooth skips on the beta", "Battery drains overnight", "Camera app freezes")));
        // The pinned thread must stay out of the main list; it is shown only as the first item of
        // the sticky list's adapter.
        assertFalse(titles(threads).contains("Wi-Fi drops after sleep"));
        assertEquals("Wi-Fi drops after sleep", ((SectionInfo.ForumStickyInfo) sticky.getAdapter().getItem(0)).getTitle());

        // the drop menu in the title: the module "System"
        ViewGroup center = activity.findViewById(R.id.rlCenterContainer);
        // The DropMenu is the first child of the title's centre container. Tapping it opens a
        // PopupWindow whose grid lists the modules.
        DropMenu menu = (DropMenu) center.getChildAt(0);
        tap(menu);
        // Robolectric records the latest popup window shown in the application, which here is the
        // menu's.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView modules = popup.getContentView().findViewById(R.id.gridview);
        assertEquals("System", ((SectionInfo.ForumHeaderInfo) modules.getAdapter().getItem(0)).getName());
        // Clicking position 0 picks the first module, System, which reloads the list for that
        // module.
        modules.performItemClick(null, 0, 0);
        // The end of the reload is seen as Camera app freezes leaving the list, since that thread
        // isn't in System.
        waitFor(() -> !titles(threads).contains("Camera app freezes"));
        assertTrue(titles(threads).containsAll(List.of("Bluetooth skips on the beta", "Battery drains overnight")));
        assertFalse(titles(threads).contains("Camera app freezes"));

        // the filter screen, from the title bar's right button: version "Beta"
        tap(activity.findViewById(R.id.llRightContainer));
        // The right button starts the filter screen for a result. The test builds that activity
        // itself from the same intent, because Robolectric only records the start.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumFilterActivity.class.getName(), asked.intent.getComponent().getClassName());
        ForumFilterActivity filter = Robolectric.buildActivity(ForumFilterActivity.class, asked.intent).setup().get();
        ViewGroup groups = filter.findViewById(R.id.filter_group_layout);
        // The filter's groups load from the server; the wait ends once both groups are shown, the
        // first being the version grid.
        waitFor(() -> groups.getChildCount() == 2);
        GridView versions = groups.getChildAt(0).findViewById(R.id.filter_gridview);
        // Clicking position 2 of the version grid selects that version. Submit then finishes the
        // filter and leaves its result intent behind.
        versions.performItemClick(null, 2, 2);
        tap(filter.findViewById(R.id.submit_button));
        assertTrue(filter.isFinishing());
        // The filter's result intent is delivered to the list activity with RESULT_OK, as the
        // system would, and this reloads the list with the filter applied.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The wait ends when Battery drains overnight has left the list; the beta thread must
        // still be there.
        waitFor(() -> !titles(threads).contains("Battery drains overnight"));
        assertTrue(titles(threads).contains("Bluetooth skips on the beta"));
        assertFalse(titles(threads).contains("Battery drains overnight"));
    }

    /** Compose tapped twice while signed out: the sign-in that follows opens the form once. */
    @Test
    public void composeTappedTwiceOpensOneFormAfterSignIn() throws Exception {
        ForumServer.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForumViewActivity.class).putExtra("fid", "621");
        ActivityController<ForumViewActivity> screen = Robolectric.buildActivity(ForumViewActivity.class, open).setup();
        ForumViewActivity activity = screen.get();
        // Both taps happen while signed out. If each one queued its own open, signing in would
        // start the form twice.
        tap(activity.findViewById(R.id.compose_action_button));
        tap(activity.findViewById(R.id.compose_action_button));
        // Signing in is what lets the pending compose go ahead; no tap follows it.
        MemberCenterFragmentTest.signIn("10001");

        int forms = 0;
        // Drains every activity the screen started, in order, and counts only those aimed at
        // FeedbackDetailActivity. Intents without a component are skipped before the class name is
        // compared.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && FeedbackDetailActivity.class.getName().equals(started.getComponent().getClassName())) forms++;
        }
        assertEquals(1, forms);
        screen.destroy();
    }
}
