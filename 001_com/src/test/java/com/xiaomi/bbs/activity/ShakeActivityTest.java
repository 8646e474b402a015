package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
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
import com.xiaomi.bbs.fragment.LotteryResultDialog;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ActivityLottery;
import com.xiaomi.bbs.service.ActivityIntentService;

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

/** Job 8: in a running round, shaking the phone (the sensor stand-in) draws on the server and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

    @Test
    public void shakingInARunningRoundDrawsOnTheServerAndShowsTheResult() throws Exception {
        JsonObject lottery = ForumServer.start().data.getAsJsonObject("lottery");
        int draws = lottery.getAsJsonArray("draws").size();
        signInOnOwnThread("10001");

        // the activity config names the lottery's URLs; the activity service finds the running round
        ActivityController.getInstance().parseActivityPref("{\"activity\":{\"theme\":\"Shake\",\"loop_offset\":30000,"
                + "\"lottery_time\":\"https://api.forum.example/bbsapp/activity/lotterytime\","
                + "\"lottery\":\"https://api.forum.example/bbsapp/activity/lottery\",\"float_icon_views\":[\"home\"]}}");
        Robolectric.buildService(ActivityIntentService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> ActivityController.getInstance().getActivityInfo() != null);
        assertNotNull(ActivityController.getInstance().getActivityInfo());

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        assertEquals(1, shadowSensors.getListeners().size());

        // two shakes in a quick burst, each four strong readings
        for (int i = 0; i < 8; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(i * 50_000_000L).build();
            shadowSensors.sendSensorEventToListeners(event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shake.getSupportFragmentManager().findFragmentByTag(LotteryResultDialog.TAG) != null);

        LotteryResultDialog dialog = (LotteryResultDialog) shake.getSupportFragmentManager().findFragmentByTag(LotteryResultDialog.TAG);
        ActivityLottery result = (ActivityLottery) dialog.getArguments().getSerializable("result");
        assertEquals(draws + 1, lottery.getAsJsonArray("draws").size());
        assertEquals("10001@1500000000", lottery.getAsJsonArray("draws").get(draws).getAsString());
        assertEquals(ActivityLottery.LUCK_CODE, result.getCode());
        assertEquals("Phone case", result.getName());
    }
}
