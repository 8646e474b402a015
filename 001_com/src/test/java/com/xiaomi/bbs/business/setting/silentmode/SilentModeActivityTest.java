/*
 * Checks that SilentModeActivity keeps a picked start hour, shows it, and hands the hours to the
 * push client when the screen stops. Reflection reads the push client's private static acceptTime
 * array to see what was last sent. The PushManager singleton is cleared before each test so it is
 * rebuilt on the current application. The test turns on silent mode, taps the start time row and
 * drives the time picker as a user would. It then pauses and stops the activity before checking
 * the push client and a freshly built screen.
 */
package com.xiaomi.bbs.business.setting.silentmode;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SilentModeActivityTest {

    /**
     * Reads the last accepted window straight from the push client's static field, so no running
     * push service is needed.
     */
    private static int[] pushAcceptTime() throws Exception {
        Field f = MiPushClient.class.getDeclaredField("acceptTime");
        f.setAccessible(true);
        return (int[]) f.get(null);
    }

    /** PushManager is one per process: an earlier test's application is dropped. */
    @Before
    public void newProcess() throws Exception {
        Field f = PushManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A start hour picked is kept and shown, and on leaving the push service accepts until it. */
    @Test
    public void pickedHoursAreKeptAndThePushServiceIsTold() throws Exception {
        // Silent mode is on, so the hours the activity sends are the picked ones and not the
        // all-day window.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PushManager.KEY_SILENT_MODEL_ENABLE, true).commit();
        ActivityController<SilentModeActivity> controller = Robolectric.buildActivity(SilentModeActivity.class).setup();

        tap(controller.get().findViewById(R.id.bpStartTime));
        // Tapping the row opens a TimePickerDialog, which is the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        // Pressing the positive button calls the picker's listener as a real tap would, and the
        // looper is idled next so any posted updates run.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // The hours are sent on leaving the screen, so pause and stop come before the push client
        // is read.
        controller.pause().stop();

        // The accepted window runs from the default silent end, 8:00, to the picked silent start,
        // 23:30, so pushes are taken outside the silent hours.
        assertArrayEquals(new int[] {8, 0, 23, 30}, pushAcceptTime());
        ActivityController<SilentModeActivity> again = Robolectric.buildActivity(SilentModeActivity.class).setup();
        // The row's second child is the TextView that shows the time as hh:mm.
        assertEquals("23:30", ((TextView) ((ViewGroup) again.get().findViewById(R.id.bpStartTime)).getChildAt(1)).getText().toString());
    }
}
