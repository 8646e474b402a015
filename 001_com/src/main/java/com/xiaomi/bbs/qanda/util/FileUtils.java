package com.xiaomi.bbs.qanda.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files the camera writes into.
 */
public class FileUtils {

    /**
     * A new empty JPEG file in the app's pictures folder (its cache folder when there is none).
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when shared storage isn't available.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // createTempFile adds random digits before ".jpg", so two calls in the same millisecond
        // still get different files.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
