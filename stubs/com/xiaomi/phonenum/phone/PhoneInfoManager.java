/*
 * Stand-in for the phone-number SDK's PhoneInfoManager (the vendor's SDK, which can't be had
 * here): gives the phone's PhoneUtil.
 */
package com.xiaomi.phonenum.phone;

import android.content.Context;

public class PhoneInfoManager {
    public static PhoneUtil getDefaultPhoneUtil(Context context) {
        return new PhoneUtil(context);
    }
}
