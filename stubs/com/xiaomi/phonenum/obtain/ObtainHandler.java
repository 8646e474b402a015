/*
 * Stand-in for the phone-number SDK's ObtainHandler (the vendor's SDK, which can't be had here).
 * The carrier's gateway can't be reached, so a SIM's number is the one the SIM itself holds
 * (TelephonyManager's line 1), and NOT_SUPPORT when it holds none.
 */
package com.xiaomi.phonenum.obtain;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.phone.PhoneUtil;

public class ObtainHandler {
    private final PhoneUtil mPhoneUtil;

    public ObtainHandler(Context context, String appKey, PhoneUtil phoneUtil,
            EncryptHttpClient.HttpFactory httpFactory) {
        mPhoneUtil = phoneUtil;
    }

    public void setParser(DataProxyParser parser) {
    }

    public PhoneNum obtainPhoneNumber(int subId) {
        Sim sim = mPhoneUtil.getSimForSubId(subId);
        String number = mPhoneUtil.getLine1Number(subId);
        if (sim == null || TextUtils.isEmpty(number)) {
            return Error.NOT_SUPPORT.result();
        }
        return new PhoneNum(sim.iccid, number);
    }
}
