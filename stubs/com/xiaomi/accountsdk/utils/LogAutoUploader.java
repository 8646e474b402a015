/*
 * Stand-in for the account SDK's client log uploader (outside code, a log service that can't be
 * had here): an upload that is asked for sends nothing.
 */
package com.xiaomi.accountsdk.utils;

import android.content.Context;

public class LogAutoUploader {
    private static final LogAutoUploader sInstance = new LogAutoUploader();

    public static LogAutoUploader getInstance() {
        return sInstance;
    }

    public void uploadLog(Context context) {
    }
}
