/*
 * Stand-in for the account SDK's settings (outside code): the application's context, the one
 * this process runs (the SDK's host sets it; here the process's own application is used).
 */
package com.xiaomi.accountsdk.account;

import android.content.Context;

public class XMPassportSettings {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
