/*
 * Sends broadcasts with the push SDK's action, a kind extra and a MiPushMessage, then idles the
 * main looper so the app's receiver runs. Each test then reads the next started activity. Clicked
 * messages are routed by type_id: 1 opens the web screen with the message's url, and 4 opens the
 * plug-in host with the id and extras from the nested data. A message that only arrived starts
 * nothing.
 */
package com.xiaomi.bbs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message handed to the push service's broadcast reaches the app's receiver and handler. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Builds the broadcast the app's receiver listens for. content is the raw message JSON, and
     * notified goes to the MiPushMessage constructor.
     */
    private static Intent push(String kind, String content, boolean notified) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushMessage(content, "mibbs", null, notified));
        return intent;
    }

    /** Tapping the notification of a web-page message opens that page in the app's web screen. */
    @Test
    public void tappedWebPageMessageOpensTheWebScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(PushMessageReceiver.KIND_CLICKED,
                "{\"type_id\":\"1\",\"url\":\"http://bbs.forum.example/page/42\"}", true));
        // Idling runs the work the receiver posted to the main looper before the assert reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BbsWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://bbs.forum.example/page/42", started.getStringExtra("com.xiaomi.bbs.extra_bbs_url"));
    }

    /** Tapping a plug-in message opens the plug-in host with the plug-in's id and its extras. */
    @Test
    public void tappedPluginMessageOpensThePluginHost() {
        Application app = RuntimeEnvironment.getApplication();
        // data holds a JSON string, so its quotes are escaped twice. extra_string_array is an
        // object of string pairs.
        app.sendBroadcast(push(PushMessageReceiver.KIND_CLICKED, "{\"type_id\":\"4\",\"data\":"
                + "\"{\\\"extra_plugin_id\\\":\\\"100001\\\",\\\"extra_string_array\\\":{\\\"tid\\\":\\\"101\\\"}}\"}", true));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.bbs.plugin.PluginActivityRoot", started.getComponent().getClassName());
        assertEquals("100001", started.getStringExtra("extra_plugin_id"));
        // The extra_string_array object arrives as a Bundle whose keys are the object's names,
        // here tid = 101.
        assertEquals("101", started.getBundleExtra("extra_string_array").getString("tid"));
    }

    /** A message that only arrived (not tapped) opens nothing. */
    @Test
    public void arrivedMessageOpensNoScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(PushMessageReceiver.KIND_ARRIVED,
                "{\"type_id\":\"1\",\"url\":\"http://bbs.forum.example/page/42\"}", false));
        shadowOf(Looper.getMainLooper()).idle();

        // An arrived kind with notified false must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
