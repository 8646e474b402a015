/*
 * Checks the shake lottery screen against the server's lottery record. It feeds an activity config
 * that names the lottery URLs, runs the activity service once so the running round is known, and
 * registers an accelerometer with the shadow sensor manager. shake sends a burst of strong
 * readings and advances the main looper a second, and shakeAndDraw then waits for the result
 * dialog. Three draws follow in order: a win for 10001, a loss for 10002 once the single prize is
 * taken, and no draw while signed out. The screen's listener count shows whether it is drawing (0)
 * or listening (1).
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.texts;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.fragment.LotteryResultDialog;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ActivityLottery;
import com.xiaomi.bbs.service.ActivityIntentService;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** In a running round, shaking the phone (the sensor stand-in) draws on the server and shows the prize drawn, or that none was. */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

    @Test
    public void shakingInARunningRoundDrawsOnTheServerAndShowsTheResult() throws Exception {
        // The server's live JSON. draws is the count before this test, so every later assertion is
        // relative to it.
        JsonObject lottery = ForumServer.start().data.getAsJsonObject("lottery");
        int draws = lottery.getAsJsonArray("draws").size();
        signInOnOwnThread("10001");

        // the activity config names the lottery's URLs; the activity service finds the running round
        ActivityController.getInstance().parseActivityPref("{\"activity\":{\"theme\":\"Shake\",\"loop_offset\":30000,"
                + "\"lottery_time\":\"https://api.forum.example/bbsapp/activity/lotterytime\","
                + "\"lottery\":\"https://api.forum.example/bbsapp/activity/lottery\",\"float_icon_views\":[\"home\"]}}");
        // Runs one command of the service, and the wait that follows is for the activity info it
        // fetches.
        Robolectric.buildService(ActivityIntentService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> ActivityController.getInstance().getActivityInfo() != null);
        assertNotNull(ActivityController.getInstance().getActivityInfo());

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Added before the activity is built, so the screen can register on create, which gives
        // the single listener asserted below.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        assertEquals(1, shadowSensors.getListeners().size());

        LotteryResultDialog dialog = shakeAndDraw(shake, shadowSensors, accelerometer, 0);
        ActivityLottery result = (ActivityLottery) dialog.getArguments().getSerializable("result");
        assertEquals(draws + 1, lottery.getAsJsonArray("draws").size());
        // The entry at index draws is the one this draw added, and it begins with the user's id.
        assertEquals("10001@1500000000", lottery.getAsJsonArray("draws").get(draws).getAsString());
        assertEquals(ActivityLottery.LUCK_CODE, result.getCode());
        assertEquals("Phone case", result.getName());
        // The expected value is the title's text followed by the subtitle's, as texts returns
        // them.
        assertEquals(shake.getString(R.string.lottery_won) + "\nPhone case\n", texts(dialog.getView().findViewById(R.id.title))
                + texts(dialog.getView().findViewById(R.id.sub_title)));

        // the only prize is gone: the next user's draw wins nothing, and the result says so
        TestSupport.tap(dialog.getView().findViewById(R.id.button));
        waitFor(() -> shadowSensors.getListeners().size() == 1); // closed, the screen listens again
        // The users are switched by logging out first, and then 10002 is signed in.
        LoginManager.getInstance().logout();
        signInOnOwnThread("10002");
        // Sensor timestamps are in nanoseconds, so this burst starts 10 s after the first one's
        // timestamps.
        LotteryResultDialog none = shakeAndDraw(shake, shadowSensors, accelerometer, 10_000_000_000L);
        assertEquals(draws + 2, lottery.getAsJsonArray("draws").size());
        assertEquals(shake.getString(R.string.lottery_lost) + "\nnothing won\n", texts(none.getView().findViewById(R.id.title))
                + texts(none.getView().findViewById(R.id.sub_title)));

        // signed out, a draw brings no result: nothing shows, and the screen listens again
        TestSupport.tap(none.getView().findViewById(R.id.button));
        waitFor(() -> shadowSensors.getListeners().size() == 1);
        LoginManager.getInstance().logout();
        shake(shadowSensors, accelerometer, 20_000_000_000L);
        // Checked right after the burst, while the screen is drawing and has no listener.
        assertEquals(0, shadowSensors.getListeners().size()); // while it draws
        waitFor(() -> shadowSensors.getListeners().size() == 1);
        // Signed out, no draw is recorded on the server: the count stays at draws + 2.
        assertEquals(draws + 2, lottery.getAsJsonArray("draws").size());

        // the detail opens the activity's thread
        shadowOf(shake).clearNextStartedActivities();
        TestSupport.tap(shake.findViewById(R.id.detail));
        assertEquals(ForumViewerActivity.class.getName(), shadowOf(shake).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two shakes in a quick burst from time on (each four strong readings); the result dialog of the draw they make. */
    static LotteryResultDialog shakeAndDraw(ShakeActivity shake, ShadowSensorManager sensors, Sensor accelerometer, long time) throws Exception {
        shake(sensors, accelerometer, time);
        // The supplier yields null until the dialog is added under its tag, and the dialog it
        // finds is returned.
        return waitFor(() -> (LotteryResultDialog) shake.getSupportFragmentManager().findFragmentByTag(LotteryResultDialog.TAG));
    }

    /** Two shakes in a quick burst from time on, and the wait after them that starts a draw. */
    static void shake(ShadowSensorManager sensors, Sensor accelerometer, long time) {
        // Eight readings 50,000,000 ns (50 ms) apart span 350 ms from time. Each has 20 on x,
        // against the 9.8 on z.
        for (int i = 0; i < 8; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(time + i * 50_000_000L).build();
            sensors.sendSensorEventToListeners(event);
        }
        // Runs the main-looper tasks that fall due within one second, which is the wait after
        // which the screen starts its draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
