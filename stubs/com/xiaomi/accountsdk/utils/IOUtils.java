/*
 * Stand-in for the vendor account SDK's IOUtils, which can't be had here.
 */
package com.xiaomi.accountsdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
