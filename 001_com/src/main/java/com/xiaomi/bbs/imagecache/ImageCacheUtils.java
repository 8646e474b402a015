/*
 * Closes any Closeable and ignores both a null argument and an IOException from close, for use in
 * finally blocks.
 */
package com.xiaomi.bbs.imagecache;

import java.io.Closeable;
import java.io.IOException;

public class ImageCacheUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
