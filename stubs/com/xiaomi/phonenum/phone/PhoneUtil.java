/*
 * Stand-in for the phone-number SDK's PhoneUtil (the vendor's SDK, which can't be had here): the
 * phone's SIM slots, read from the platform's TelephonyManager. A slot's subscription id is its
 * slot number.
 */
package com.xiaomi.phonenum.phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.phonenum.bean.Sim;

public class PhoneUtil {
    private final Context mContext;

    PhoneUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getPhoneCount() {
        return telephony().getPhoneCount();
    }

    public boolean checkPermission(String permission) {
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public int getSubIdForSlotId(int slotId) {
        return slotId;
    }

    /** The ready SIM of the subscription, or null. */
    public Sim getSimForSubId(int subId) {
        TelephonyManager tm = telephony();
        if (tm.getSimState(subId) != TelephonyManager.SIM_STATE_READY
                || TextUtils.isEmpty(tm.getSimSerialNumber())) {
            return null;
        }
        return new Sim(tm.getSimSerialNumber());
    }

    /** The number the SIM itself holds, or null. */
    public String getLine1Number(int subId) {
        return telephony().getLine1Number();
    }
}
