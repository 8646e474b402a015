package com.xiaomi.passport;

import com.xiaomi.passport.interfaces.PassportFindDeviceInterface;
import com.xiaomi.passport.interfaces.PassportInterface;

/**
 * What the app that hosts the account screens hands them: its phone and policy answers, and its
 * find-device check. Either may be absent, and the screens then go without.
 */
public class PassportExternal {
    /**
     * Set by the host app and read by the screens. Null means the host gave no answers; the login
     * activity then sets ShopPassportInterface.
     */
    private static PassportInterface sPassportInterface;
    private static PassportFindDeviceInterface sPassportFindDeviceInterface;

    /**
     * Getters and setters share the class lock, so a value set on one thread is seen on another.
     */
    public static synchronized PassportInterface getPassportInterface() {
        return sPassportInterface;
    }

    public static synchronized void setPassportInterface(PassportInterface passportInterface) {
        sPassportInterface = passportInterface;
    }

    public static synchronized PassportFindDeviceInterface getPassportFindDeviceInterface() {
        return sPassportFindDeviceInterface;
    }

    public static synchronized void setPassportFindDeviceInterface(PassportFindDeviceInterface findDeviceInterface) {
        sPassportFindDeviceInterface = findDeviceInterface;
    }
}
