/*
 * Stand-in for the phone-number SDK's LoggerManager (the vendor's SDK, which can't be had here).
 */
package com.xiaomi.phonenum.utils;

public class LoggerManager {
    private static final Logger sLogger = new Logger();

    public static Logger getLogger() {
        return sLogger;
    }
}
