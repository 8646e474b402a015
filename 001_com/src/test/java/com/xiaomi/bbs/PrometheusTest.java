/*
 * Starts the restart service under Robolectric and checks that it relaunches the splash screen
 * after a delay, stops itself, and does so again when its broadcast is sent. nextStarted polls the
 * application's started-activity queue while idling the main looper, so delayed main-thread work
 * gets to run.
 */
package com.xiaomi.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.xiaomi.bbs.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The restart service brings the app back at its splash screen, a second after it starts or is asked. */
@RunWith(RobolectricTestRunner.class)
public class PrometheusTest {

    /**
     * Checks every 20 ms and returns the first started activity, or null once waitMillis has
     * passed; with 300 ms that is about fifteen checks.
     */
    private static Intent nextStarted(long waitMillis) throws InterruptedException {
        Intent started = null;
        for (long end = System.currentTimeMillis() + waitMillis; started == null && System.currentTimeMillis() < end; ) {
            // Runs due main-thread work, such as a delayed start, before the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void restartsTheSplashOnStartAndOnItsBroadcast() throws Exception {
        ServiceController<Prometheus> service = Robolectric.buildService(Prometheus.class).create();
        // not at once: a second later
        assertNull(nextStarted(300));
        // After the early miss above, the launch must come within five seconds.
        Intent splash = nextStarted(5000);
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The service starts the activity without a task of its own, so the new-task flag is
        // required.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Waits up to 100 × 20 ms = 2 s for the service to call stopSelf.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The action the service listens for; it must restart the splash even after the service
        // has stopped itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.bbs.Prometheus"));
        splash = nextStarted(5000);
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }
}
