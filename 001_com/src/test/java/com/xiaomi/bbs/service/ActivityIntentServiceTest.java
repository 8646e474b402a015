/*
 * ActivityIntentService is run against the lottery rounds in ForumServer's live data. The activity
 * config is parsed first so the service knows which URL to ask for times. A local broadcast
 * receiver records everything the service tells the app. The test then empties the rounds in the
 * same shared data object to make the service stop itself on a later check. Because the server
 * data is changed in place, the original rounds are copied first and put back in finally.
 */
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
        // The deep copy keeps the rounds as they were at the start, whatever happens to the array
        // held in the data while the test runs.
        JsonArray rounds = lottery.getAsJsonArray("rounds").deepCopy();
        // the activity config names where the activities' times are asked for
        ActivityController.getInstance().parseActivityPref("{\"activity\":{\"theme\":\"lottery\",\"loop_offset\":200,"
                + "\"lottery_time\":\"http://api.forum.example/bbsapp/activity/lotterytime\",\"float_icon_views\":[\"home\"]}}");
        // onReceive runs on the main thread, which waitFor's polling drives, so the list is filled
        // as broadcasts arrive.
        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.xiaomi.bbs.activityAction"));
        try {
            // The loop_offset extra matches the config's 200. startCommand(0, 1) passes flags 0
            // and start id 1.
            ServiceController<ActivityIntentService> service = Robolectric.buildService(ActivityIntentService.class,
                    new Intent().putExtra("loop_offset", 200)).create().startCommand(0, 1);
            waitFor(() -> !told.isEmpty());

            // Only the first broadcast is inspected, the one the service sent for the running
            // round.
            Intent running = told.get(0);
            assertTrue(running.getBooleanExtra("start", false));
            ActivityInfo info = (ActivityInfo) running.getSerializableExtra("data");
            assertNotNull(info);
            // The end time must come through as a long, since 4100000000 does not fit in an int.
            assertEquals(4100000000L, info.end_time);
            // The same end time must also be held by the shared ActivityController, not just sent
            // in the broadcast.
            assertEquals(info.end_time, ActivityController.getInstance().getActivityInfo().end_time);

            // The service reads the same lottery object that is changed here, so its next timer
            // check finds no rounds.
            lottery.add("rounds", new JsonArray());
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            // Restored even if an assertion fails, so later tests see the original rounds.
            lottery.add("rounds", rounds);
        }
    }
}
