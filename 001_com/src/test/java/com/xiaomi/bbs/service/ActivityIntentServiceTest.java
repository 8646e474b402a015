package com.xiaomi.bbs.service;

import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ActivityInfo;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The activity service, started with its intent, checks the server's lottery rounds on
 * its timer and tells the app the running one; once the server has none it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityIntentServiceTest {

    @Test
    public void tellsTheRunningActivityAndStopsWhenThereIsNone() throws Exception {
        JsonObject data = ForumServer.start().data;
        JsonObject lottery = data.getAsJsonObject("lottery");
        JsonArray rounds = lottery.getAsJsonArray("rounds").deepCopy();
        // the activity config names where the activities' times are asked for
        ActivityController.getInstance().parseActivityPref("{\"activity\":{\"theme\":\"lottery\",\"loop_offset\":200,"
                + "\"lottery_time\":\"http://api.forum.example/bbsapp/activity/lotterytime\",\"float_icon_views\":[\"home\"]}}");
        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.xiaomi.bbs.activityAction"));
        try {
            ServiceController<ActivityIntentService> service = Robolectric.buildService(ActivityIntentService.class,
                    new Intent().putExtra("loop_offset", 200)).create().startCommand(0, 1);
            waitFor(() -> !told.isEmpty());

            Intent running = told.get(0);
            assertTrue(running.getBooleanExtra("start", false));
            ActivityInfo info = (ActivityInfo) running.getSerializableExtra("data");
            assertNotNull(info);
            assertEquals(4100000000L, info.end_time);
            assertEquals(info.end_time, ActivityController.getInstance().getActivityInfo().end_time);

            lottery.add("rounds", new JsonArray());
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            lottery.add("rounds", rounds);
        }
    }

    /**
     * Android ends the service once its intent is handled, and a later start builds it anew: that
     * start's timer replaces the one before, so the server is asked once a period, not once a start.
     */
    @Test
    public void aLaterStartReplacesTheTimerOfTheOneBefore() throws Exception {
        ForumServer server = ForumServer.start();
        JsonObject lottery = server.data.getAsJsonObject("lottery");
        JsonArray rounds = lottery.getAsJsonArray("rounds").deepCopy();
        lotteryTimeAt("api.forum.example");
        Robolectric.buildService(ActivityIntentService.class, new Intent().putExtra("loop_offset", 200)).create().startCommand(0, 1);
        waitFor(() -> checks(server, "api.forum.example") > 0);
        Robolectric.buildService(ActivityIntentService.class, new Intent().putExtra("loop_offset", 1500)).create().startCommand(0, 1);
        Thread.sleep(300);
        lotteryTimeAt("bbs.forum.example");
        long asked = checks(server, "bbs.forum.example");
        try {
            waitFor(() -> checks(server, "bbs.forum.example") > asked); // the later start's first check
            Thread.sleep(1000);
            assertEquals(asked + 1, checks(server, "bbs.forum.example"));
        } finally {
            // the timer left stops at its next check, which finds no rounds
            lottery.add("rounds", new JsonArray());
            long before = checks(server, "bbs.forum.example");
            waitFor(() -> checks(server, "bbs.forum.example") > before);
            Thread.sleep(500);
            lottery.add("rounds", rounds);
        }
    }

    /** Points the activity config's lottery times at host. */
    static void lotteryTimeAt(String host) {
        ActivityController.getInstance().parseActivityPref("{\"activity\":{\"theme\":\"lottery\",\"loop_offset\":200,"
                + "\"lottery_time\":\"http://" + host + "/bbsapp/activity/lotterytime\",\"float_icon_views\":[\"home\"]}}");
    }

    /** How many times the server has been asked for the lottery times at host. */
    static long checks(ForumServer server, String host) {
        synchronized (server.log) {
            return server.log.stream().filter(l -> l.contains(host + " /bbsapp/activity/lotterytime")).count();
        }
    }
}
