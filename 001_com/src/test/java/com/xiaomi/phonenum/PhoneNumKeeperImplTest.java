/*
 * Walks PhoneNumKeeperImpl through slot 0 with a shadowed telephony service. Without
 * READ_PHONE_STATE it reports a permission error; with the permission but no ready SIM, a
 * not-ready error; with a ready SIM, the line number. peekPhoneNum then finds that number by the
 * SIM serial until invalidatePhoneNum drops it.
 */
package com.xiaomi.phonenum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.bean.Sim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** A SIM slot's number, had once, kept, and forgotten on request. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumKeeperImplTest {

    @Test
    public void slotsNumberIsHadKeptAndInvalidated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneNumKeeperImpl keeper = new PhoneNumKeeperImpl(app, "app-key");
        assertEquals(Error.NO_READ_PHONE_STATE_PERMISSION, keeper.obtainPhoneNum(0).get().error);

        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        assertEquals(Error.SIM_NOT_READY, keeper.obtainPhoneNum(0).get().error);

        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        phone.setSimSerialNumber("89860012345678901234");
        phone.setLine1Number("+8613800005678");
        PhoneNum number = keeper.obtainPhoneNum(0).get();
        assertEquals(Error.NONE, number.error);
        assertEquals("+8613800005678", number.number);
        // peekPhoneNum looks the number up by the SIM's serial, not by slot, so the Sim must carry
        // the serial set above.
        assertEquals("+8613800005678", keeper.peekPhoneNum(new Sim("89860012345678901234")).number);

        assertTrue(keeper.invalidatePhoneNum(0));
        assertNull(keeper.peekPhoneNum(new Sim("89860012345678901234")));
        // A second invalidate returns false because nothing is kept for the slot any more.
        assertFalse(keeper.invalidatePhoneNum(0));
    }
}
