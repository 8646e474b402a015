/*
 * Checks the survey tab and the prime-survey screen under Robolectric against ForumServer's survey
 * data. The tests read survey titles from list adapters through titles(), click rows, and inspect
 * the intents the activities start. Two tests change the server's shared JSON or a route's
 * handler, and restore them in finally blocks so the change does not last beyond the test.
 */
package com.xiaomi.bbs.fragment;

import static com.xiaomi.bbs.TestSupport.findFragment;
import static com.xiaomi.bbs.TestSupport.openTab;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.PrimeSurveyActivity;
import com.xiaomi.bbs.model.PublicSurveyInfo;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The survey tab lists the server's surveys; a survey opens its page to answer in the web plug-in, and the prime surveys show those running. */
@RunWith(RobolectricTestRunner.class)
public class PublicSurveyFragmentTest {

    /**
     * Counts only SurveyInfo items, so header and other row items are left out. Unlike the gallery
     * helpers, it expects the adapter to be set already.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PublicSurveyInfo.SurveyInfo) titles.add(((PublicSurveyInfo.SurveyInfo) item).title);
        }
        return titles;
    }

    @Test
    public void surveyTabListsSurveysThatOpenTheirPageAndPrimeSurveysShowThoseRunning() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The survey list is the tab at index 2.
        PublicSurveyFragment tab = openTab(main, 2, PublicSurveyFragment.class);
        ListView list = tab.getView().findViewById(R.id.list_view);
        ViewPager recommend = tab.getView().findViewById(R.id.survey_recommend_pager);
        // Waits for both the survey list and the recommend pager, since each is filled by its own
        // load.
        waitFor(() -> titles(list).size() > 0 && recommend.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Camera trial", "Battery survey"), titles(list));
        assertEquals(1, recommend.getAdapter().getCount());

        // signed in, a survey opens its page in the web plug-in
        signInOnOwnThread("10001");
        // Signs in before the click. Position getHeaderViewsCount is the first survey row after
        // the list's header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        // The plug-in id is a direct extra, while root_url sits inside the extra_string_array
        // bundle.
        assertEquals("500001", page.getStringExtra("extra_plugin_id"));
        assertEquals("http://wan.forum.example/app/survey/id/1",
                page.getBundleExtra("extra_string_array").getString("root_url"));

        // the prime surveys: only the one still running
        tap(tab.getView().findViewById(R.id.rl_prime_survey));
        Intent prime = shadowOf(main).getNextStartedActivity();
        assertEquals(PrimeSurveyActivity.class.getName(), prime.getComponent().getClassName());
        PrimeSurveyActivity primeScreen = Robolectric.buildActivity(PrimeSurveyActivity.class, prime).setup().get();
        SurveyInfoFragment info = findFragment(primeScreen.getSupportFragmentManager(), SurveyInfoFragment.class);
        ListView running = info.getView().findViewById(R.id.survey_list);
        waitFor(() -> running.getAdapter() != null && running.getAdapter().getCount() > 0);
        // Only the survey still running is listed.
        assertEquals(Arrays.asList("Camera trial"), titles(running));
        running.performItemClick(null, 0, 0);
        assertEquals("500001", shadowOf(primeScreen).getNextStartedActivity().getStringExtra("extra_plugin_id"));
        // One item click must start exactly one activity; a second intent would mean the click was
        // handled twice.
        assertNull(shadowOf(primeScreen).getNextStartedActivity());
    }

    /** The survey rows set their price in the font that they ask for (fonts/Gotham-Medium.otf), not the default one. */
    @Test
    public void surveyRowsUseTheGivenFont() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ListView list = openTab(main, 2, PublicSurveyFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> titles(list).size() > 0 && list.getChildCount() > list.getHeaderViewsCount());
        // Takes the first survey row after the headers. assertNotSame compares identity, so any
        // typeface object other than DEFAULT passes.
        android.widget.TextView price = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.survey_price);
        org.junit.Assert.assertNotSame(android.graphics.Typeface.DEFAULT, price.getTypeface());
    }

    /**
     * Error and fallback states: a failed first page shows the retry view, whose tap loads the
     * list; the prime surveys show the first survey when none is running.
     */
    @Test
    public void failedFirstPageOffersRetryAndPrimeSurveysFallBackToTheFirst() throws Exception {
        ForumServer server = ForumServer.start();
        String host = "api.bbs.example";
        // Keeps the route's real handler so it can be put back after the failing one.
        ForumServer.Handler list = server.handler(host, "/bbsapp/wan/activities");
        // Keeps the first survey's JSON and its end time so that the finally block can restore
        // them.
        com.google.gson.JsonObject running = server.data.getAsJsonArray("surveys").get(0).getAsJsonObject();
        long end = running.get("end_time").getAsLong();
        try {
            // Every request to the activities route now gets HTTP 500 with an empty JSON object.
            server.on(host, "/bbsapp/wan/activities", call -> new ForumServer.Reply(500, "application/json", "{}".getBytes()));
            // showFragment hosts the fragment alone in a BbsFragmentActivity, without
            // MainActivity's tabs.
            com.xiaomi.bbs.activity.BbsFragmentActivity screen = showFragment(PublicSurveyFragment.class, null);
            PublicSurveyFragment tab = findFragment(screen.getSupportFragmentManager(), PublicSurveyFragment.class);
            android.view.View retry = tab.getView().findViewById(R.id.survey_refresh);
            ListView surveys = tab.getView().findViewById(R.id.list_view);
            waitFor(() -> retry.getVisibility() == android.view.View.VISIBLE);
            assertEquals(android.view.View.VISIBLE, retry.getVisibility());
            // A failed first page leaves the list without any survey rows.
            assertEquals(0, titles(surveys).size());

            // The real handler goes back before the retry tap, so the retried request succeeds and
            // hides the retry view.
            server.on(host, "/bbsapp/wan/activities", list);
            tap(retry);
            waitFor(() -> titles(surveys).size() > 0);
            assertEquals(android.view.View.GONE, retry.getVisibility());
            assertEquals(Arrays.asList("Camera trial", "Battery survey"), titles(surveys));

            // no survey running: the prime surveys keep the first one
            running.addProperty("end_time", 1500000001L);
            // The first survey's end time has been changed so that none is running, and a fresh
            // PrimeSurveyActivity must still list that survey.
            PrimeSurveyActivity prime = Robolectric.buildActivity(PrimeSurveyActivity.class).setup().get();
            ListView primeList = findFragment(prime.getSupportFragmentManager(), SurveyInfoFragment.class).getView().findViewById(R.id.survey_list);
            waitFor(() -> primeList.getAdapter() != null && primeList.getAdapter().getCount() > 0);
            assertEquals(Arrays.asList("Camera trial"), titles(primeList));
        } finally {
            // Runs even after a failed assertion, so the route and the end time are back for other
            // tests.
            server.on(host, "/bbsapp/wan/activities", list);
            running.addProperty("end_time", end);
        }
    }

    /** An ad row (view type 4) among the surveys: the list's refresh lays its rows out again with it in the recycler. */
    @Test
    public void anAdRowSurvivesTheListsRefresh() throws Exception {
        com.google.gson.JsonArray surveys = ForumServer.start().data.getAsJsonArray("surveys");
        // deepCopy gives the ad row every field of survey 1 as a separate object; its id 3 and its
        // ad type set it apart.
        com.google.gson.JsonObject ad = surveys.get(1).getAsJsonObject().deepCopy();
        ad.addProperty("id", 3);
        ad.addProperty("title", "Ad");
        ad.addProperty("type", com.xiaomi.bbs.adapter.PublicSurveyAdapter.TYPE_AD_TITLE);
        // Appends the ad, then shifts every element one place right and puts the ad at 0. For [A,
        // B]: add gives [A, B, ad], the loop gives [A, A, B], and set(0) gives [ad, A, B].
        surveys.add(ad);
        for (int i = surveys.size() - 1; i > 0; i--) surveys.set(i, surveys.get(i - 1));
        surveys.set(0, ad);
        try {
            com.xiaomi.bbs.activity.BbsFragmentActivity screen = showFragment(PublicSurveyFragment.class, null);
            PublicSurveyFragment tab = findFragment(screen.getSupportFragmentManager(), PublicSurveyFragment.class);
            ListView list = tab.getView().findViewById(R.id.list_view);
            // Three titles include the ad, since titles() counts every SurveyInfo; more than one
            // child means rows beyond the first are laid out.
            waitFor(() -> titles(list).size() == 3 && list.getChildCount() > 1);
            Object shown = list.getAdapter().getItem(1);
            // Reloads page 1. The wait ends when position 1 holds a new object, which shows that
            // the adapter took the fresh data.
            tab.load(1);
            waitFor(() -> list.getAdapter().getItem(1) != shown);
            assertEquals(Arrays.asList("Ad", "Camera trial", "Battery survey"), titles(list));
        } finally {
            // remove drops the first element equal to the ad, which is index 0, leaving the
            // surveys in their earlier order.
            surveys.remove(ad);
        }
    }
}
