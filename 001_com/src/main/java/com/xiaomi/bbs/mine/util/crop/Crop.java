package com.xiaomi.bbs.mine.util.crop;

import android.content.Intent;

/**
 * The crop step's result: REQUEST_CROP is the request code it answers under, RESULT_ERROR the
 * result code of a failed crop, whose cause travels in the result as "error".
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    public static final String EXTRA_ERROR = "error";

    public static Throwable getError(Intent result) {
        Throwable error = result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
        return error != null ? error : new Exception("裁剪失败");
    }
}
