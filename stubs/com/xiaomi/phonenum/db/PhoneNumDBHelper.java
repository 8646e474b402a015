/*
 * Stand-in for the phone-number SDK's PhoneNumDBHelper (the vendor's SDK, which can't be had
 * here): the phone numbers had so far, by SIM (ICCID), kept in memory.
 */
package com.xiaomi.phonenum.db;

import android.content.Context;

import com.xiaomi.phonenum.bean.PhoneNum;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumDBHelper {
    private static final PhoneNumDBHelper sInstance = new PhoneNumDBHelper();

    private final Map<String, PhoneNum> mByIccid = new HashMap<String, PhoneNum>();

    public static PhoneNumDBHelper getInstance(Context context) {
        return sInstance;
    }

    public synchronized PhoneNum queryPhoneNum(String iccid) {
        return mByIccid.get(iccid);
    }

    public synchronized void updatePhoneNum(PhoneNum phoneNum) {
        if (phoneNum.iccid != null) {
            mByIccid.put(phoneNum.iccid, phoneNum);
        }
    }

    public synchronized boolean deletePhoneNum(String iccid) {
        return mByIccid.remove(iccid) != null;
    }
}
