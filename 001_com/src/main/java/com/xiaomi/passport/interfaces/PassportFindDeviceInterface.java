/*
 * Single-method contract that builds a PassportCheckFindDeviceResult from an Android Context.
 */
package com.xiaomi.passport.interfaces;

import android.content.Context;

public interface PassportFindDeviceInterface {
    PassportCheckFindDeviceResult checkFindDeviceStatus(Context context);
}
