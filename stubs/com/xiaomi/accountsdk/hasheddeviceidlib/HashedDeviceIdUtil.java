/*
 * Stand-in for the account SDK's hashed device id library (outside code): this host keeps no
 * hashed device id from before, so reading the phone state is always asked for.
 */
package com.xiaomi.accountsdk.hasheddeviceidlib;

import android.content.Context;

public class HashedDeviceIdUtil {
    public HashedDeviceIdUtil(Context context) {
    }

    public boolean hasHistoricalHashedDeviceId() {
        return false;
    }
}
