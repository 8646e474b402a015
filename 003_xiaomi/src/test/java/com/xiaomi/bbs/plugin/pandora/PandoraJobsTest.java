/*
 * Drives the Pandora plug-in under Robolectric against a ForumServer started before each test.
 * Each test opens plug-in 900001 through PluginActivityRoot, waits for its RootFragment and that
 * fragment's view, then taps the bottom tabs and the page entries. It checks the pages shown, the
 * intents started and the server data they reflect. waitFor polls the main looper until a check
 * gives a value that is neither null nor false, and texts and rows read what the views draw.
 * Sign-in sets both the account manager and LoginManager, and signOut clears both after each test.
 */
package com.xiaomi.bbs.plugin.pandora;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;
import com.xiaomi.bbs.fragment.MainFragmentConfigHelper;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.pandora.fragment.BoardFragment;
import com.xiaomi.bbs.plugin.pandora.fragment.HomeFragment;
import com.xiaomi.bbs.plugin.pandora.wdiget.tablayout.FragmentPagerItemAdapter;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Pandora ("900001"), opened through the plug-in host as the app opens a plug-in that the server
 * names: its root with the bottom tabs, the home feed and its entries, and the hot boards. Its
 * pages are partly the app's own screens and views, drawn from the plug-in's package.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PandoraJobsTest {
    /**
     * Set by openPandora before each test. The server's data is what the assertions compare the
     * screens against.
     */
    private ForumServer server;
    private PluginActivityRoot activity;
    private RootFragment root;

    @Before
    public void openPandora() throws Exception {
        // The server is started before the activity is built, so it can answer whatever the
        // plug-in asks for during setup.
        server = ForumServer.start();
        Intent intent = new UIHelper.PluginBuilder("900001", 9).build(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
        // The cast inside the callable makes waitFor return the RootFragment itself. The second
        // wait holds off until its view exists, because every helper below reads root.getView().
        root = waitFor(() -> (RootFragment) activity.getSupportFragmentManager().findFragmentByTag("RootFragment"));
        waitFor(() -> root.getView() != null);
    }

    @After
    public void signOut() {
        // Signs out of both layers that signIn signs into, so the next test starts signed out.
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    /**
     * Tries up to 400 times, idling the main looper before each check and sleeping 25 ms after a
     * miss, which is about 10 seconds before the test fails. A value counts when it is non-null
     * and not Boolean.FALSE. That lets the same helper wait on a boolean condition or return an
     * object such as a fragment.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 400; i++) {
            // Idling runs the main-thread messages posted so far, so results posted from
            // background work are applied before the check reads the views.
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        // fail throws an AssertionError, so the null return below is never reached.
        fail("timed out");
        return null;
    }

    /**
     * Signs in at two levels: first the account manager's test account 10001, then LoginManager's
     * local login.
     */
    private static void signIn() throws Exception {
        MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addTestAccount("10001", "secret");
        accounts.signIn("10001", "secret");
        LoginManager.getInstance().loginLocal();
    }

    /**
     * Collects the text of each visible TextView, depth first in child order. Visibility is
     * checked on each view alone, so a visible TextView inside a GONE parent is still collected.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of every row that the list's adapter makes, headers aside. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter's count includes the header and footer rows, so the loop skips both. For
        // example, with 1 header, 10 rows and 1 footer the count is 12 and i runs from 1 to 10.
        // Each row is built fresh with a null convertView, so the list need not be laid out.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.addAll(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /** The label of each bottom tab. */
    private static List<String> labels(ViewGroup tabs, int textId) {
        List<String> out = new ArrayList<>();
        // Each child of the tab bar must hold a TextView with textId; otherwise the cast or the
        // null result stops the test.
        for (int i = 0; i < tabs.getChildCount(); i++) out.add(((TextView) tabs.getChildAt(i).findViewById(textId)).getText().toString());
        return out;
    }

    private ViewPager pager() {
        return root.getView().findViewById(R.id.tab_pager);
    }

    /** Taps the bottom tab and returns the page that the pager then shows. */
    private Fragment showTab(int position) throws Exception {
        ViewGroup tabs = root.getView().findViewById(R.id.main_bottom_tab);
        tap(tabs.getChildAt(position));
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager().getAdapter();
        // The wait needs three things: the pager is on this position, the adapter has created the
        // page, and that page has a view. Callers can then read getView() at once.
        return waitFor(() -> pager().getCurrentItem() == position && adapter.getPage(position) != null
                && adapter.getPage(position).getView() != null ? adapter.getPage(position) : null);
    }

    private static String threadSubject(ForumServer server, int index) {
        // Reads the subject of the thread at this index in the server's thread array, in the order
        // the server stores them.
        return server.data.getAsJsonArray("threads").get(index).getAsJsonObject().get("subject").getAsString();
    }

    @Test
    public void rootTabsShowEachPageAndTheMyPageFollowsSignIn() throws Exception {
        ViewGroup tabs = root.getView().findViewById(R.id.main_bottom_tab);
        assertEquals(3, tabs.getChildCount());
        assertEquals(List.of("首页", "版块", "我的"), labels(tabs, R.id.main_bottom_tab_text));
        assertEquals("pandora mode", activity.getTitleText().toString());

        assertTrue(showTab(1) instanceof BoardFragment);
        TextView boardTab = (TextView) tabs.getChildAt(1).findViewById(R.id.main_bottom_tab_text);
        // The selected tab's text must take the selected colour from resources, compared as
        // resolved colour ints.
        assertEquals(activity.getResources().getColor(R.color.main_bottom_tab_textcolor_selected), boardTab.getCurrentTextColor());
        assertTrue(tabs.getChildAt(1).isSelected());

        Fragment my = showTab(2);
        assertTrue(my instanceof NewUserCenterFragment);
        assertTrue(my.getView().findViewById(com.xiaomi.bbs.R.id.mRecycleView).isShown());
        signIn();
        // The first server user's name is the one the signed-in page is expected to show.
        String name = server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("name").getAsString();
        waitFor(() -> {
            View list = my.getView().findViewById(com.xiaomi.bbs.R.id.mRecycleView);
            // The list is measured and laid out by hand at 1080 by 4000 pixels on each try,
            // because no window lays it out here. A RecyclerView only creates its child rows
            // during layout, so without this texts would find no name.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return texts(list).contains(name);
        });

        assertTrue(showTab(0) instanceof HomeFragment);
    }

    @Test
    public void homeShowsTheFeedAndItsEntriesOpenSearchScanAndPostThroughTheHost() throws Exception {
        // Page 0 is read without a tap, because the root opens on the home tab.
        View home = ((FragmentPagerItemAdapter) pager().getAdapter()).getPage(0).getView();
        // The feed is a pull-to-refresh wrapper; the rows live in its inner ListView.
        ListView feed = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.rabbit_listview)).getRefreshableView();
        String newest = threadSubject(server, server.data.getAsJsonArray("threads").size() - 1);
        // The last thread in the server's array appearing in the rows shows that the feed has
        // loaded from the server.
        waitFor(() -> rows(feed).contains(newest));

        tap(home.findViewById(R.id.home_title_search));
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start and not the same one again.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginActivityRoot.class.getName(), search.getComponent().getClassName());
        assertEquals("300001", search.getStringExtra("extra_plugin_id"));
        tap(home.findViewById(R.id.search_bar_scan));
        assertEquals("800001", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_plugin_id"));

        signIn(); // which loads the user's rights
        // The post entry's outcome depends on the loaded user info. Waiting here keeps the tap
        // from taking the signed-out path tested at the end of this class.
        waitFor(() -> LoginManager.getInstance().mBbsUserInfo != null);
        tap(home.findViewById(R.id.search_bar_post));
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginActivityRoot.class.getName(), post.getComponent().getClassName());
        assertEquals("100001", post.getStringExtra("extra_plugin_id"));
    }

    @Test
    public void hotBoardsComeFromTheServerAndABoardOpensItsThreads() throws Exception {
        View boards = showTab(1).getView();
        GridView hot = boards.findViewById(R.id.hot_board);
        // The server data gives two hot boards; the wait covers their load.
        waitFor(() -> hot.getAdapter().getCount() == 2);
        View phoneNews = hot.getAdapter().getView(0, null, hot);
        assertEquals("Phone news", ((TextView) phoneNews.findViewById(R.id.hot_board_name)).getText().toString());
        assertEquals("Photography", ((TextView) hot.getAdapter().getView(1, null, hot).findViewById(R.id.hot_board_name)).getText().toString());

        // getChildAt takes a position among the shown children, so adapter position 0 is shifted
        // by the first visible position.
        tap(hot.getChildAt(0 - hot.getFirstVisiblePosition()));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BbsNewsListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("extra_board_id"));
        // The count labels are waited for rather than read at once, since they only get their text
        // after the board page loads.
        waitFor(() -> "主题".equals(((TextView) boards.findViewById(R.id.global_count_name0)).getText().toString()));
        assertEquals("用户", ((TextView) boards.findViewById(R.id.global_count_name2)).getText().toString());
    }

    /**
     * Switching to the home tab tells the page, which shows today's sign-in state from the user's
     * details: not signed (sort 0) or no details leaves the entry to tap; signed takes its tap away.
     */
    @Test
    public void switchingToHomeShowsTodaysSignInStateFromTheUsersDetails() throws Exception {
        View home = ((FragmentPagerItemAdapter) pager().getAdapter()).getPage(0).getView();
        TextView tip = home.findViewById(R.id.search_bar_sign_tip);
        // An empty JSON object makes a bare detail. The test then sets sort on this same object,
        // and does not pass it again before the last case.
        BbsUserInfoDetail detail = new BbsUserInfoDetail(new JSONObject());
        LoginManager.getInstance().updateBbsUserInfoDetail(detail);

        detail.sort = 3;
        // Each case leaves home and comes back, so that switching to the home tab happens anew
        // after sort changes.
        showTab(1);
        showTab(0);
        assertEquals("已签", tip.getText().toString());
        assertTrue(!home.findViewById(R.id.search_bar_sign).hasOnClickListeners());

        detail.sort = 0;
        showTab(1);
        showTab(0);
        assertEquals("签到", tip.getText().toString());
        assertTrue(home.findViewById(R.id.search_bar_sign).hasOnClickListeners());

        detail.sort = 3;
        // sort stays 3 on the old object while no details are registered, so only the missing
        // details can account for the last result.
        LoginManager.getInstance().updateBbsUserInfoDetail(null);
        showTab(1);
        showTab(0);
        assertEquals("签到", tip.getText().toString());
    }

    /**
     * The main tabs' config: the root syncs the server's and keeps it; from the next start on, the main screen's
     * tabs carry the server's names, and each of pandora's tabs the name of its own page's type.
     */
    @Test
    public void theServersMainTabsNameTheMainScreensTabsAndPandorasByTheirPages() throws Exception {
        SharedPreferences kept = activity.getSharedPreferences("main_tab_config", 0);
        // The root writes the synced config to these preferences. Waiting for the key makes sure
        // the MainActivity built below finds it when it starts.
        waitFor(() -> kept.contains("pref_main_tab_config"));
        List<String> names = new ArrayList<>();
        Map<String, String> byType = new HashMap<>();
        // names keeps the server's order for the main screen's tabs. byType maps each tab type to
        // its name for the plug-in's tabs.
        for (JsonElement e : server.data.getAsJsonObject("main_tabs").getAsJsonArray("tabs")) {
            names.add(e.getAsJsonObject().get("name").getAsString());
            byType.put(e.getAsJsonObject().get("type").getAsString(), e.getAsJsonObject().get("name").getAsString());
        }

        // A fresh MainActivity is built so that it reads the kept config as it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainFragmentConfigHelper.getInstance().hasConfig());
        assertEquals(names, labels(main.findViewById(com.xiaomi.bbs.R.id.main_bottom_tab), com.xiaomi.bbs.R.id.main_bottom_tab_text));

        // Re-opening plug-in 900001 gives a new RootFragment. Its tabs must come in home, forum,
        // my order, each with its type's name from the server, whatever order the server lists
        // them in.
        RootFragment again = TestSupport.openPlugin(new UIHelper.PluginBuilder("900001", 9).build(activity), "RootFragment");
        assertEquals(List.of(byType.get("home"), byType.get("forum"), byType.get("my")),
                labels(again.getView().findViewById(R.id.main_bottom_tab), R.id.main_bottom_tab_text));
    }

    /** Signed out, the post entry opens nothing: it tells that there is no right to post. */
    @Test
    public void postingSignedOutOpensNoEditorAndTellsOfNoRight() throws Exception {
        View home = ((FragmentPagerItemAdapter) pager().getAdapter()).getPage(0).getView();
        tap(home.findViewById(R.id.search_bar_post));
        // Idled once so the toast posted by the tap exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你暂时没有发帖权限", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Passes when nothing was started, or when what was started is not a plug-in activity.
        // Only opening a plug-in page counts as a failure.
        assertTrue(next == null || next.getComponent() == null || !PluginActivityRoot.class.getName().equals(next.getComponent().getClassName()));
    }
}
