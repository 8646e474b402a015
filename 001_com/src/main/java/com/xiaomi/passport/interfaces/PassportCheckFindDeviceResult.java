/*
 * Mutable result holder for a device-status check: an outcome value, a session user id and two
 * public boolean flags.
 */
package com.xiaomi.passport.interfaces;

public class PassportCheckFindDeviceResult {
    public enum CheckOperationResult {
        SUCCESS,
        FAILED
    }

    public CheckOperationResult checkOperationResult;
    public String sessionUserId;
    public boolean isLocked;
    public boolean isOpen;
}
