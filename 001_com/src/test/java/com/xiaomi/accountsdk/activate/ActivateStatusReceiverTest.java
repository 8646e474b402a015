/*
 * Checks that a status-changed broadcast for a SIM makes the receiver ask the device's activation
 * service, keep its answer and notify the registered listeners. The listener turns each call into
 * one string, so the whole sequence of calls can be compared at once. Teardown removes the
 * listener and unregisters the receiver, because both are held statically and would otherwise
 * reach later tests.
 */
package com.xiaomi.accountsdk.activate;

import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activation status receiver reports what the device's activation service says. */
@RunWith(RobolectricTestRunner.class)
public class ActivateStatusReceiverTest {
    /**
     * Each listener call in arrival order, such as "1 EVENT_ACTIVATED 3".
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Reads the status from the extra bundle's "activate_status" int, so the string shows what the
     * receiver passed on, not what the broadcast carried.
     */
    private final ActivateStatusReceiver.ActivateStatusListener listener =
            (simIndex, event, extra) -> heard.add(simIndex + " " + event + " " + extra.getInt("activate_status"));

    @After
    public void unregister() {
        // Listener first, then the receiver, so no late broadcast reaches a listener of a finished
        // test.
        ActivateStatusReceiver.removeListener(listener);
        ActivateStatusReceiver.unregister(RuntimeEnvironment.getApplication());
    }

    /**
     * The service says SIM 1 is in and activated; a status broadcast for that SIM makes the receiver
     * ask the service, keep its answer and tell the listeners.
     */
    @Test
    public void statusBroadcastBringsTheServicesAnswerToTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimActivateService service = new SimActivateService();
        // The answer the service will give for SIM 1: inserted, with status 3, which the asserts
        // below expect back.
        service.setSim(1, true, 3);
        // Binding to this component name now yields the in-process service object instead of a
        // real device service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.simactivate.service", "SimActivateService"), service);
        ActivateStatusReceiver.register(app);
        ActivateStatusReceiver.addListener(listener);

        app.sendBroadcast(new Intent("com.xiaomi.action.ACTIVATE_STATUS_CHANGED")
                .putExtra("extra_sim_index", 1).putExtra("extra_activate_status", 3));

        // The answer comes through a bound service, so the test waits for the listener instead of
        // asserting at once.
        assertTrue(waitFor(() -> !heard.isEmpty()));
        assertEquals("[1 EVENT_ACTIVATED 3]", heard.toString());
        assertTrue(ActivateStatusReceiver.isSimInserted(1));
        assertEquals(3, ActivateStatusReceiver.getActivateStatus(1));
    }
}
