package com.xiaomi.bbs.util;

import android.os.Environment;
import android.os.StatFs;

/** The state of the external storage that attachments and downloads are written to. */
public class SDCardUtils {
    /** Below this many free bytes the card counts as full. */
    private static final long MIN_FREE_BYTES = 5L * 1024 * 1024;

    public static boolean isSDCardUnavailable() {
        // Any state but read-write mounted counts as unavailable, including mounted read-only.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Shared to a computer (or being checked): present but not writable now. */
    public static boolean isSDCardBusy() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_SHARED.equals(state) || Environment.MEDIA_CHECKING.equals(state);
    }

    public static boolean isSDCardFull() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // If StatFs can't read the path it throws IllegalArgumentException, and then the card
            // is not reported full.
            return stat.getAvailableBytes() < MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
