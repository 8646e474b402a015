/*
 * Checked exception whose only content is the reason string passed in as its message.
 */
package com.xiaomi.passport.exception;

public class IllegalDeviceException extends Exception
{
    public IllegalDeviceException(String reason)
    {
        super(reason);
    }
}
