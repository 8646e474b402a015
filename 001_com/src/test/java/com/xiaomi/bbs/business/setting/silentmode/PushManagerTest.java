/*
 * Checks PushManager's silent hours as kept in the default shared preferences. Before each test,
 * reflection clears the singleton's private instance field, so getInstance builds a new manager on
 * this test's application. effective turns the value from getEffectiveTime into an hour and minute
 * pair with FormatUtil.parseDate. The same helper builds the values passed to saveAcceptTime.
 */
package com.xiaomi.bbs.business.setting.silentmode;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.xiaomi.bbs.qanda.util.FormatUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private PushManager push;
    private Context app;

    @Before
    public void newProcess() throws Exception {
        // Robolectric gives each test a new application, and a manager kept from an earlier test
        // would still hold the old one.
        Field f = PushManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        push = PushManager.getInstance(app);
    }

    /**
     * Returns [hour, minute], for example {22, 0} for the default start.
     */
    private int[] effective(String key) {
        return FormatUtil.parseDate(push.getEffectiveTime(key));
    }

    /** Silent mode's hours: 22:00 to 08:00 by default, the saved ones when on, the whole day open when off. */
    @Test
    public void silentHours() {
        // commit rather than apply, so the flag is written before getEffectiveTime reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PushManager.KEY_SILENT_MODEL_ENABLE, true).commit();
        assertArrayEquals(new int[] {22, 0}, effective(PushManager.KEY_START_TIME));
        assertArrayEquals(new int[] {8, 0}, effective(PushManager.KEY_END_TIME));

        push.saveAcceptTime(FormatUtil.parseDate(6, 45), PushManager.KEY_END_TIME);
        // Saved under an unrelated key, so it must leave the start and end hours untouched.
        push.saveAcceptTime(FormatUtil.parseDate(7, 0), "other");
        assertArrayEquals(new int[] {6, 45}, effective(PushManager.KEY_END_TIME));
        assertArrayEquals(new int[] {22, 0}, effective(PushManager.KEY_START_TIME));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PushManager.KEY_SILENT_MODEL_ENABLE, false).commit();
        // With silent mode off, the effective window runs from 23:59 to 00:00, which the test
        // reads as the whole day open.
        assertArrayEquals(new int[] {23, 59}, effective(PushManager.KEY_START_TIME));
        assertArrayEquals(new int[] {0, 0}, effective(PushManager.KEY_END_TIME));
        // Turning silent mode off hides the saved hour but does not erase it: loadAcceptTime still
        // returns 6:45.
        assertArrayEquals(new int[] {6, 45}, FormatUtil.parseDate(push.loadAcceptTime(PushManager.KEY_END_TIME)));
    }
}
