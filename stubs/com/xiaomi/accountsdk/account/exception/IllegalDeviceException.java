/*
 * Stand-in for the vendor account SDK's IllegalDeviceException, which can't be had here: the
 * account server refuses this device. It is the passport's own IllegalDeviceException.
 */
package com.xiaomi.accountsdk.account.exception;

public class IllegalDeviceException extends com.xiaomi.passport.exception.IllegalDeviceException {
    public IllegalDeviceException(String reason) {
        super(reason);
    }
}
